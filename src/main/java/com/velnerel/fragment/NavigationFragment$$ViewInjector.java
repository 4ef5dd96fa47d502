/*
 * Binds the navigation fragment's views and click handlers once the superclass binding has run.
 * Each required view is looked up in the source, then cast and stored in the matching target
 * field. Five views also get a debouncing click listener that forwards to a target method.
 * findRequiredView throws when an id is absent, so the layout and the target's fields and methods
 * must stay in step. reset clears only the five fields.
 */
package com.velnerel.fragment;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.velnerel.R;
import com.velnerel.fragment.basic.BasicFragment$$ViewInjector;
import com.velnerel.widget.ListViewEx;
import com.velnerel.widget.RoundedImageView;
import com.velnerel.widget.UsernameView;

public class NavigationFragment$$ViewInjector<T extends com.velnerel.fragment.NavigationFragment> extends BasicFragment$$ViewInjector<T> {
  @Override public void inject(ButterKnife.Finder finder, final T target, Object source) {
    // The base class binds first, so its fields are set before this class adds its own.
    super.inject(finder, target, source);

    View view;
    view = finder.findRequiredView(source, R.id.navigation_channels, "field 'menu'");
    target.menu = finder.<ListViewEx>castView(view, R.id.navigation_channels, "field 'menu'");
    view = finder.findRequiredView(source, R.id.navigation_profile_avatar, "field 'avatar'");
    target.avatar = finder.<RoundedImageView>castView(view, R.id.navigation_profile_avatar, "field 'avatar'");
    view = finder.findRequiredView(source, R.id.navigation_profile_fullname, "field 'fullname'");
    target.fullname = finder.<TextView>castView(view, R.id.navigation_profile_fullname, "field 'fullname'");
    view = finder.findRequiredView(source, R.id.navigation_profile_username, "field 'username'");
    target.username = finder.<UsernameView>castView(view, R.id.navigation_profile_username, "field 'username'");
    // One lookup serves both the newPost field and its click handler, so the description names
    // both for error messages.
    view = finder.findRequiredView(source, R.id.navigation_profile_newpost, "field 'newPost' and method 'onNewPostClick'");
    target.newPost = finder.<TextView>castView(view, R.id.navigation_profile_newpost, "field 'newPost'");
    // The debouncing listener ignores a click that follows the previous one too closely, so a
    // double tap opens only one screen.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View view) {
        target.onNewPostClick();
      }
    });
    // The profile container, home, settings and hubs views are bound for clicks only; no field
    // keeps them, so reset has nothing to clear for them.
    view = finder.findRequiredView(source, R.id.navigation_profile_container, "method 'onProfileClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View view) {
        target.onProfileClick();
      }
    });
    view = finder.findRequiredView(source, R.id.navigation_home, "method 'onHomeClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View view) {
        target.onHomeClick();
      }
    });
    view = finder.findRequiredView(source, R.id.navigation_settings, "method 'onSettingsClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View view) {
        target.onSettingsClick();
      }
    });
    view = finder.findRequiredView(source, R.id.navigation_hubs, "method 'onDiscoverClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View view) {
        target.onDiscoverClick();
      }
    });
  }

  /**
   * Only field references are dropped here; the click listeners stay attached to their views.
   */
  @Override public void reset(T target) {
    super.reset(target);

    target.menu = null;
    target.avatar = null;
    target.fullname = null;
    target.username = null;
    target.newPost = null;
  }
}
