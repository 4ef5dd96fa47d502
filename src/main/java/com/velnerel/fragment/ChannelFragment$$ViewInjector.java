/*
 * Binds ChannelFragment's view fields and click handlers to the views of its inflated layout, and
 * clears those fields again. inject first lets the BasicFragment injector bind its own members,
 * then looks up each id with findRequiredView and casts it into the matching field. It then wires
 * four views to fragment methods; reset drops the view references when the view is torn down.
 */
package com.velnerel.fragment;

import android.view.View;

import butterknife.ButterKnife;

import com.velnerel.fragment.basic.BasicFragment$$ViewInjector;

public class ChannelFragment$$ViewInjector<T extends com.velnerel.fragment.ChannelFragment>
    extends BasicFragment$$ViewInjector<T> {

  /**
   * Every lookup is required, so a layout without any of these ids fails here instead of leaving a
   * field null; the string names the field or method in that failure message.
   */
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    super.inject(finder, target, source);
    View view;
    view = finder.findRequiredView(source, com.velnerel.R.id.channel_posts, "field 'channelPosts'");
    target.channelPosts = finder.castView(view, com.velnerel.R.id.channel_posts, "field 'channelPosts'");
    view = finder.findRequiredView(source, com.velnerel.R.id.channel_cover, "field 'channelCover'");
    target.channelCover = finder.castView(view, com.velnerel.R.id.channel_cover, "field 'channelCover'");
    view = finder.findRequiredView(source, com.velnerel.R.id.channel_avatar, "field 'channelAvatar'");
    target.channelAvatar = finder.castView(view, com.velnerel.R.id.channel_avatar, "field 'channelAvatar'");
    view = finder.findRequiredView(source, com.velnerel.R.id.channel_name, "field 'channelName'");
    target.channelName = finder.castView(view, com.velnerel.R.id.channel_name, "field 'channelName'");
    view = finder.findRequiredView(source, com.velnerel.R.id.channel_description, "field 'channelDescription'");
    target.channelDescription = finder.castView(view, com.velnerel.R.id.channel_description, "field 'channelDescription'");
    view = finder.findRequiredView(source, com.velnerel.R.id.channel_animator, "field 'channelButtonAnimator'");
    target.channelButtonAnimator = finder.castView(view, com.velnerel.R.id.channel_animator, "field 'channelButtonAnimator'");
    // Clicks pass through DebouncingOnClickListener, so rapid repeated taps on the snackbar or
    // membership buttons do not fire the fragment method several times.
    view = finder.findRequiredView(source, com.velnerel.R.id.snackbar, "method 'onRefreshClick'");
    view.setOnClickListener(
      new butterknife.internal.DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.onRefreshClick();
        }
      });
    view = finder.findRequiredView(source, com.velnerel.R.id.channel_request_access, "method 'onRequestAccess'");
    view.setOnClickListener(
      new butterknife.internal.DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.onRequestAccess();
        }
      });
    view = finder.findRequiredView(source, com.velnerel.R.id.channel_cancel_request, "method 'onCancelRequest'");
    view.setOnClickListener(
      new butterknife.internal.DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.onCancelRequest();
        }
      });
    view = finder.findRequiredView(source, com.velnerel.R.id.channel_join, "method 'onJoinClick'");
    view.setOnClickListener(
      new butterknife.internal.DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.onJoinClick();
        }
      });
  }

  /**
   * Only the view fields are nulled; the click listeners stay on the old views, which are dropped
   * along with them.
   */
  @Override public void reset(T target) {
    super.reset(target);
    target.channelPosts = null;
    target.channelCover = null;
    target.channelAvatar = null;
    target.channelName = null;
    target.channelDescription = null;
    target.channelButtonAnimator = null;
  }
}
