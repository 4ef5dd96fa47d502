/*
 * Binds ManageChannelInfoFragment's views after the base class's own bindings. The two image views
 * and two text fields are each looked up by id as required views and cast to their field types,
 * with the field name in any failure message. The two image views also get click listeners that
 * call the fragment's edit methods. reset nulls all four fields so the fragment holds no views
 * after its view is gone.
 */
package com.velnerel.fragment.channel;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.velnerel.R;
import com.velnerel.fragment.basic.BasicFragment$$ViewInjector;

public class ManageChannelInfoFragment$$ViewInjector<T extends ManageChannelInfoFragment> extends BasicFragment$$ViewInjector<T> {
  @Override public void inject(ButterKnife.Finder finder, final T target, Object source) {
    super.inject(finder, target, source);

    View view;
    view = finder.findRequiredView(source, R.id.channel_cover, "field 'channelCover' and method 'onEditCover'");
    target.channelCover = finder.castView(view, R.id.channel_cover, "field 'channelCover'");
    // A debouncing listener ignores taps that come too close after one another, so a quick double
    // tap opens one picker; the tap is forwarded to onEditCover.
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(View p0) {
          target.onEditCover();
        }
      });
    // The avatar view is wired the same way, with its taps forwarded to onEditAvatar.
    view = finder.findRequiredView(source, R.id.channel_avatar, "field 'channelAvatar' and method 'onEditAvatar'");
    target.channelAvatar = finder.castView(view, R.id.channel_avatar, "field 'channelAvatar'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(View p0) {
          target.onEditAvatar();
        }
      });
    view = finder.findRequiredView(source, R.id.channel_name, "field 'channelName'");
    target.channelName = finder.castView(view, R.id.channel_name, "field 'channelName'");
    view = finder.findRequiredView(source, R.id.channel_description, "field 'channelDescription'");
    target.channelDescription = finder.castView(view, R.id.channel_description, "field 'channelDescription'");
  }

  @Override public void reset(T target) {
    super.reset(target);

    target.channelCover = null;
    target.channelAvatar = null;
    target.channelName = null;
    target.channelDescription = null;
  }
}
