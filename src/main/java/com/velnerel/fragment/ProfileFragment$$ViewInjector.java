/*
 * Binds ProfileFragment's views and click handlers from a layout source. For each id, inject looks
 * up a required view and casts it into the matching fragment field, and for three of the views it
 * also attaches a click listener that calls a fragment method. The base class binds its own views
 * first. reset clears the same seven fields after the base reset, so these fields no longer point
 * at the old views.
 */
package com.velnerel.fragment;

import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.velnerel.R;
import com.velnerel.fragment.basic.BasicFragment$$ViewInjector;
import com.velnerel.widget.ListViewEx;
import com.velnerel.widget.UsernameView;

public class ProfileFragment$$ViewInjector<T extends ProfileFragment> extends BasicFragment$$ViewInjector<T> {
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    super.inject(finder, target, source);

    View view;
    // The description string names the field and method bound to this id, so that ButterKnife can
    // report which binding failed when the view is missing.
    view = finder.findRequiredView(source, R.id.profile_avatar, "field 'profileAvatar' and method 'onEditAvatar'");
    target.profileAvatar = finder.castView(view, R.id.profile_avatar, "field 'profileAvatar'");
    // ButterKnife's debouncing listener drops a click that arrives before the previous one has
    // been handled, so a quick double tap does not open two avatar pickers.
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.onEditAvatar();
        }
      });
    view = finder.findRequiredView(source, R.id.profile_name, "field 'profileName'");
    target.profileName = finder.castView(view, R.id.profile_name, "field 'profileName'");
    view = finder.findRequiredView(source, R.id.profile_fullname, "field 'fullname'");
    target.fullname = finder.castView(view, R.id.profile_fullname, "field 'fullname'");
    view = finder.findRequiredView(source, R.id.profile_description, "field 'description'");
    target.description = finder.castView(view, R.id.profile_description, "field 'description'");
    view = finder.findRequiredView(source, R.id.profile_subscriptions, "field 'subscriptions'");
    target.subscriptions = finder.castView(view, R.id.profile_subscriptions, "field 'subscriptions'");
    view = finder.findRequiredView(source, R.id.profile_edit, "field 'edit' and method 'onEditProfileClicked'");
    target.edit = finder.castView(view, R.id.profile_edit, "field 'edit'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.onEditProfileClicked();
        }
      });
    view = finder.findRequiredView(source, R.id.profile_menu, "field 'options' and method 'onMenuClicked'");
    target.options = finder.castView(view, R.id.profile_menu, "field 'options'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          // The clicked view is passed through because onMenuClicked uses it as the popup's
          // anchor.
          target.onMenuClicked(p0);
        }
      });
  }

  /**
   * Nulls the same fields inject set, so the fragment stops referencing the views once they are
   * torn down.
   */
  @Override public void reset(T target) {
    super.reset(target);

    target.profileAvatar = null;
    target.profileName = null;
    target.fullname = null;
    target.description = null;
    target.subscriptions = null;
    target.edit = null;
    target.options = null;
  }
}
