/*
 * Binds the password field and routes submit-button clicks to onSubmit after the parent binder
 * runs. reset clears the field after the parent reset.
 */
package com.velnerel.fragment.login;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.velnerel.R;
import com.velnerel.fragment.basic.BasicFragment$$ViewInjector;

public class SetPasswordFragment$$ViewInjector<T extends com.velnerel.fragment.login.SetPasswordFragment> extends BasicFragment$$ViewInjector<T> {
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    super.inject(finder, target, source);

    View view;
    view = finder.findRequiredView(source, R.id.set_password_password, "field 'password'");
    target.password = finder.castView(view, R.id.set_password_password, "field 'password'");
    view = finder.findRequiredView(source, R.id.set_password_submit, "method 'onSubmit'");
    // Debounced, so a double tap sends one set-password request rather than two.
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.onSubmit();
        }
      });
  }

  @Override public void reset(T target) {
    super.reset(target);

    target.password = null;
  }
}
