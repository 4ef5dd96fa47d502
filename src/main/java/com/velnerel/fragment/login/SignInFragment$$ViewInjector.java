/*
 * Binds the identification and password fields and wires four actions. The password field's editor
 * action goes to onEditorAction. Clicks on submit, create-account and restore-password go to their
 * own methods. reset clears both fields after the parent reset.
 */
package com.velnerel.fragment.login;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.velnerel.R;
import com.velnerel.fragment.basic.BasicFragment$$ViewInjector;

public class SignInFragment$$ViewInjector<T extends com.velnerel.fragment.login.SignInFragment> extends BasicFragment$$ViewInjector<T> {
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    super.inject(finder, target, source);

    View view;
    view = finder.findRequiredView(source, R.id.signin_username, "field 'identification'");
    target.identification = finder.castView(view, R.id.signin_username, "field 'identification'");
    // A single lookup serves both the field and its editor listener, as the description string
    // states.
    view = finder.findRequiredView(source, R.id.signin_password, "field 'password' and method 'onEditorAction'");
    target.password = finder.castView(view, R.id.signin_password, "field 'password'");
    ((android.widget.TextView) view).setOnEditorActionListener(
      new android.widget.TextView.OnEditorActionListener() {
        @Override public boolean onEditorAction(
          android.widget.TextView p0,
          int p1,
          android.view.KeyEvent p2
        ) {
          return target.onEditorAction(p1);
        }
      });
    view = finder.findRequiredView(source, R.id.signin_submit, "method 'onSubmit'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.onSubmit();
        }
      });
    // Each button gets its own debouncing listener, so repeat taps on one button do not open the
    // same screen twice.
    view = finder.findRequiredView(source, R.id.signin_create, "method 'onCreateAccount'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.onCreateAccount();
        }
      });
    view = finder.findRequiredView(source, R.id.signin_restore_password, "method 'onRestorePassword'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.onRestorePassword();
        }
      });
  }

  @Override public void reset(T target) {
    super.reset(target);

    target.identification = null;
    target.password = null;
  }
}
