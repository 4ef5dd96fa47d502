/*
 * Attaches a PostView's child views to its fields and routes clicks on them to its handler
 * methods. inject must run before the fields are read, and reset clears the references afterwards.
 * Each id is looked up in source in turn, and the lookup kind sets what a layout must contain.
 * Optional ids may be absent: the listener is then skipped. Required ids must be present, or the
 * finder fails with the description string. Every listener calls back into the same target, and
 * the post view itself also receives a click listener.
 */
package com.velnerel.widget;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

public class PostView$$ViewInjector<T extends PostView> implements ButterKnife.Injector<T> {
  /**
   * The local view is reused for every lookup, so each listener must be attached right after its
   * own lookup and before the next assignment overwrites view.
   */
  public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // Optional lookups pass null as the description because a missing view is accepted here rather
    // than reported.
    view = finder.findOptionalView(source, com.velnerel.R.id.post_media_container, null);
    target.postMediaContainer = finder.castView(view, com.velnerel.R.id.post_media_container, "field 'postMediaContainer'");
    view = finder.findOptionalView(source, com.velnerel.R.id.post_article_media, null);
    target.postMediaAnimator = finder.castView(view, com.velnerel.R.id.post_article_media, "field 'postMediaAnimator'");
    view = finder.findOptionalView(source, com.velnerel.R.id.post_image, null);
    target.postImage = finder.castView(view, com.velnerel.R.id.post_image, "field 'postImage'");
    // The listener is attached only when the layout actually contains the image, since an optional
    // lookup can yield nothing.
    if (view != null) {
      // The click handler is debounced by the library listener, so a burst of taps is meant to
      // reach onMediaClicked only once.
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.onMediaClicked();
        }
      });
    }
    // The video thumbnail calls the same onMediaClicked as the image, so a layout may carry either
    // media view and clicks still arrive at one handler.
    view = finder.findOptionalView(source, com.velnerel.R.id.post_video_thumbnail, null);
    target.postVideo = finder.castView(view, com.velnerel.R.id.post_video_thumbnail, "field 'postVideo'");
    if (view != null) {
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.onMediaClicked();
        }
      });
    }
    view = finder.findOptionalView(source, com.velnerel.R.id.post_title, null);
    target.postTitle = finder.castView(view, com.velnerel.R.id.post_title, "field 'postTitle'");
    view = finder.findOptionalView(source, com.velnerel.R.id.post_content, null);
    target.postContent = finder.castView(view, com.velnerel.R.id.post_content, "field 'postContent'");
    view = finder.findOptionalView(source, com.velnerel.R.id.post_caption, null);
    target.postCaption = finder.castView(view, com.velnerel.R.id.post_caption, "field 'postCaption'");
    view = finder.findOptionalView(source, com.velnerel.R.id.post_summary, null);
    target.postSummary = finder.castView(view, com.velnerel.R.id.post_summary, "field 'postSummary'");
    view = finder.findOptionalView(source, com.velnerel.R.id.post_link, null);
    target.postLink = finder.castView(view, com.velnerel.R.id.post_link, "field 'postLink'");
    // Wiring the link click depends on the same presence check as the other optional views.
    if (view != null) {
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.onLinkClicked();
        }
      });
    }
    view = finder.findOptionalView(source, com.velnerel.R.id.post_live_indicator, null);
    target.postLiveIndicator = finder.castView(view, com.velnerel.R.id.post_live_indicator, "field 'postLiveIndicator'");
    // From here on the lookups are required: this layout must include the channel avatar, and the
    // description names both the field and the method so the failure message shows what needs it.
    view = finder.findRequiredView(source, com.velnerel.R.id.post_channel_avatar, "field 'postChannelIcon' and method 'onOpenChannel'");
    target.postChannelIcon = finder.castView(view, com.velnerel.R.id.post_channel_avatar, "field 'postChannelIcon'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View p0
      ) {
        target.onOpenChannel();
      }
    });
    view = finder.findRequiredView(source, com.velnerel.R.id.post_channel_name, "field 'postChannelName'");
    target.postChannelName = finder.castView(view, com.velnerel.R.id.post_channel_name, "field 'postChannelName'");
    view = finder.findRequiredView(source, com.velnerel.R.id.post_user_username, "field 'postUserName' and method 'onOpenProfile'");
    target.postUserName = finder.castView(view, com.velnerel.R.id.post_user_username, "field 'postUserName'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View p0
      ) {
        target.onOpenProfile();
      }
    });
    view = finder.findRequiredView(source, com.velnerel.R.id.post_time, "field 'postTime'");
    target.postTime = finder.castView(view, com.velnerel.R.id.post_time, "field 'postTime'");
    view = finder.findRequiredView(source, com.velnerel.R.id.post_likes_count, "field 'postLikesCount' and method 'onLikeClicked'");
    target.postLikesCount = finder.castView(view, com.velnerel.R.id.post_likes_count, "field 'postLikesCount'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View p0
      ) {
        target.onLikeClicked();
      }
    });
    view = finder.findRequiredView(source, com.velnerel.R.id.post_comments_count, "field 'postCommentsCount' and method 'onCommentsCountClicked'");
    target.postCommentsCount = finder.castView(view, com.velnerel.R.id.post_comments_count, "field 'postCommentsCount'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View p0
      ) {
        target.onCommentsCountClicked();
      }
    });
    view = finder.findRequiredView(source, com.velnerel.R.id.post_share, "field 'postShare' and method 'onShareClicked'");
    target.postShare = finder.castView(view, com.velnerel.R.id.post_share, "field 'postShare'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View p0
      ) {
        target.onShareClicked();
      }
    });
    // The PostView itself is a View, so it is wired directly without a lookup; a tap anywhere not
    // taken by a child listener goes to onPostClicked.
    view = target;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View p0
      ) {
        target.onPostClicked();
      }
    });
    // post_enter is optional and is never stored in a field; only its click is wired.
    view = finder.findOptionalView(source, com.velnerel.R.id.post_enter, null);
    if (view != null) {
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.onEnterClicked();
        }
      });
    }
    // post_menu is required but is also never stored; unlike the other handlers, onMenuClicked
    // receives the clicked view p0.
    view = finder.findRequiredView(source, com.velnerel.R.id.post_menu, "method 'onMenuClicked'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View p0
      ) {
        target.onMenuClicked(p0
        );
      }
    });
  }

  /**
   * reset nulls each of the 17 fields set in inject; the listeners attached in inject are left on
   * the views.
   */
  public void reset(T target) {
    target.postMediaContainer = null;
    target.postMediaAnimator = null;
    target.postImage = null;
    target.postVideo = null;
    target.postTitle = null;
    target.postContent = null;
    target.postCaption = null;
    target.postSummary = null;
    target.postLink = null;
    target.postLiveIndicator = null;
    target.postChannelIcon = null;
    target.postChannelName = null;
    target.postUserName = null;
    target.postTime = null;
    target.postLikesCount = null;
    target.postCommentsCount = null;
    target.postShare = null;
  }
}
