/*
 * Binds the edit-profile layout's views into an EditProfileFragment and wires its two submit
 * buttons, then clears those bindings again. inject lets the parent injector bind its views first,
 * then looks up each required view in source by id, casts it into the matching target field, and
 * attaches debounced click listeners that call the fragment's submit methods. reset runs the
 * parent reset and then nulls the same fields, so the fragment holds no views after teardown.
 */
package com.velnerel.fragment;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.velnerel.R;
import com.velnerel.fragment.basic.BasicFragment$$ViewInjector;

public class EditProfileFragment$$ViewInjector<T extends EditProfileFragment> extends BasicFragment$$ViewInjector<T> {
  /**
   * findRequiredView fails with the given description when an id is absent from source, so every
   * id here must exist in the inflated layout.
   */
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    super.inject(finder, target, source);

    View view;
    view = finder.findRequiredView(source, R.id.edit_profile_full_name, "field 'fullName'");
    target.fullName = finder.castView(view, R.id.edit_profile_full_name, "field 'fullName'");
    view = finder.findRequiredView(source, R.id.edit_profile_about, "field 'about'");
    target.about = finder.castView(view, R.id.edit_profile_about, "field 'about'");
    view = finder.findRequiredView(source, R.id.edit_profile_current_password, "field 'currentPassword'");
    target.currentPassword = finder.castView(view, R.id.edit_profile_current_password, "field 'currentPassword'");
    view = finder.findRequiredView(source, R.id.edit_profile_new_password, "field 'newPassword'");
    target.newPassword = finder.castView(view, R.id.edit_profile_new_password, "field 'newPassword'");
    view = finder.findRequiredView(source, R.id.edit_profile_new_password_repeat, "field 'repeatPassword'");
    target.repeatPassword = finder.castView(view, R.id.edit_profile_new_password_repeat, "field 'repeatPassword'");
    view = finder.findRequiredView(source, R.id.edit_profile_update_profile, "method 'onSubmitProfile'");
    // The debouncing listener drops clicks that come in quick succession, so a fast double tap
    // does not call onSubmitProfile twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        android.view.View p0
      ) {
        target.onSubmitProfile();
      }
    });
    view = finder.findRequiredView(source, R.id.edit_profile_change_password, "method 'onSubmitPassword'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        android.view.View p0
      ) {
        target.onSubmitPassword();
      }
    });
  }

  /**
   * Only the five fields are cleared; the click listeners stay attached to the views themselves.
   */
  @Override public void reset(T target) {
    super.reset(target);

    target.fullName = null;
    target.about = null;
    target.currentPassword = null;
    target.newPassword = null;
    target.repeatPassword = null;
  }
}
