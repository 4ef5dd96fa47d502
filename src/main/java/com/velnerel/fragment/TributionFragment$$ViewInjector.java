/*
 * Binds TributionFragment's layout views to its fields and connects their clicks to its handler
 * methods, after the base injector has bound the fields that BasicFragment declares. inject runs
 * through one view ID after another and reuses the single local view for each lookup. Most views
 * get a field, some also get a click handler, and three get only a handler. reset undoes the field
 * bindings in the same order. Every lookup goes through ButterKnife's findRequiredView, so a
 * layout missing any of these IDs fails at injection time instead of leaving a null field.
 */
package com.velnerel.fragment;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.velnerel.R;
import com.velnerel.fragment.basic.BasicFragment$$ViewInjector;

public class TributionFragment$$ViewInjector<T extends com.velnerel.fragment.TributionFragment> extends BasicFragment$$ViewInjector<T> {
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    // The base bindings run first, so the inherited fields are already set before this class adds
    // its own.
    super.inject(finder, target, source);
    View view;
    // The quoted description is used only to build the error message when the view is absent or
    // cannot be cast to the field's type.
    view = finder.findRequiredView(source, R.id.tribution_title, "field 'title'");
    target.title = finder.castView(view, R.id.tribution_title, "field 'title'");
    // One view can fill a field and also carry a click handler. The avatar and the user name both
    // route to onOpenProfile.
    view = finder.findRequiredView(source, R.id.tribution_user_avatar, "field 'userAvatar' and method 'onOpenProfile'");
    target.userAvatar = finder.castView(view, R.id.tribution_user_avatar, "field 'userAvatar'");
    // DebouncingOnClickListener ignores clicks that arrive in quick succession, so a fast double
    // tap on a view triggers its handler once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        android.view.View p0
      ) {
        target.onOpenProfile(
        );
      }
    });
    view = finder.findRequiredView(source, R.id.tribution_user_name, "field 'userName' and method 'onOpenProfile'");
    target.userName = finder.castView(view, R.id.tribution_user_name, "field 'userName'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        android.view.View p0
      ) {
        target.onOpenProfile(
        );
      }
    });
    view = finder.findRequiredView(source, R.id.tribution_picture, "field 'picture' and method 'onImageClick'");
    target.picture = finder.castView(view, R.id.tribution_picture, "field 'picture'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        android.view.View p0
      ) {
        target.onImageClick(
        );
      }
    });
    view = finder.findRequiredView(source, R.id.tribution_picture_container, "field 'pictureContainer'");
    target.pictureContainer = finder.castView(view, R.id.tribution_picture_container, "field 'pictureContainer'");
    view = finder.findRequiredView(source, R.id.tribution_ignored, "field 'ignoredText'");
    target.ignoredText = finder.castView(view, R.id.tribution_ignored, "field 'ignoredText'");
    view = finder.findRequiredView(source, R.id.tribution_likes_count, "field 'likesCount' and method 'onLikeClicked'");
    target.likesCount = finder.castView(view, R.id.tribution_likes_count, "field 'likesCount'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        android.view.View p0
      ) {
        target.onLikeClicked(
        );
      }
    });
    view = finder.findRequiredView(source, R.id.tribution_comments_count, "field 'commentsCount'");
    target.commentsCount = finder.castView(view, R.id.tribution_comments_count, "field 'commentsCount'");
    view = finder.findRequiredView(source, R.id.new_comment_input, "field 'commentInput'");
    target.commentInput = finder.castView(view, R.id.new_comment_input, "field 'commentInput'");
    view = finder.findRequiredView(source, R.id.comments_control, "field 'commentsControl'");
    target.commentsControl = finder.castView(view, R.id.comments_control, "field 'commentsControl'");
    view = finder.findRequiredView(source, R.id.tribution_comments, "field 'commentsView'");
    target.commentsView = finder.castView(view, R.id.tribution_comments, "field 'commentsView'");
    view = finder.findRequiredView(source, R.id.tribution_moderate, "field 'moderatorTools'");
    target.moderatorTools = finder.castView(view, R.id.tribution_moderate, "field 'moderatorTools'");
    view = finder.findRequiredView(source, R.id.tribution_approve, "field 'approve' and method 'onApproveClick'");
    target.approve = finder.castView(view, R.id.tribution_approve, "field 'approve'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        android.view.View p0
      ) {
        // castParam turns the clicked View into the RoundedImageView parameter that onApproveClick
        // declares. If the cast fails, the error names the listener method, the handler and the
        // parameter index, here 0 and 0.
        target.onApproveClick(
          finder.<com.velnerel.widget.RoundedImageView>castParam(p0, "doClick", 0, "onApproveClick", 0)
        );
      }
    });
    view = finder.findRequiredView(source, R.id.tribution_reject, "field 'reject' and method 'onRejectClick'");
    target.reject = finder.castView(view, R.id.tribution_reject, "field 'reject'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        android.view.View p0
      ) {
        target.onRejectClick(
          finder.<com.velnerel.widget.RoundedImageView>castParam(p0, "doClick", 0, "onRejectClick", 0)
        );
      }
    });
    view = finder.findRequiredView(source, R.id.tribution_state, "field 'state'");
    target.state = finder.castView(view, R.id.tribution_state, "field 'state'");
    // The send button, the menu button and the show-more control are bound only to methods, with
    // no field, so reset has nothing to clear for them.
    view = finder.findRequiredView(source, R.id.new_comment_send, "method 'onSendCommentClicked'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        android.view.View p0
      ) {
        target.onSendCommentClicked(
        );
      }
    });
    view = finder.findRequiredView(source, R.id.tribution_menu, "method 'onMenuClicked'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        android.view.View p0
      ) {
        // The clicked view itself is passed on, and onMenuClicked uses it as the popup menu's
        // anchor.
        target.onMenuClicked(
          p0
        );
      }
    });
    view = finder.findRequiredView(source, R.id.comments_more, "method 'onShowMoreClicked'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        android.view.View p0
      ) {
        target.onShowMoreClicked(
        );
      }
    });
  }

  @Override public void reset(T target) {
    // Every field that inject set is nulled after the base reset, so the fragment keeps no
    // references into a view hierarchy that has been torn down.
    super.reset(target);
    target.title = null;
    target.userAvatar = null;
    target.userName = null;
    target.picture = null;
    target.pictureContainer = null;
    target.ignoredText = null;
    target.likesCount = null;
    target.commentsCount = null;
    target.commentInput = null;
    target.commentsControl = null;
    target.commentsView = null;
    target.moderatorTools = null;
    target.approve = null;
    target.reject = null;
    target.state = null;
  }
}
