/*
 * Binds the sign-up form's views and handlers into a SignUpFragment once the parent injector has
 * bound the base fragment's views. The username, email and password fields are stored, and the
 * password's keyboard action and the submit button are routed to the fragment's methods. reset
 * clears the same three fields.
 */
package com.velnerel.fragment.login;

import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.velnerel.R;
import com.velnerel.fragment.basic.BasicFragment$$ViewInjector;

public class SignUpFragment$$ViewInjector<T extends SignUpFragment> extends BasicFragment$$ViewInjector<T> {
  @Override public void inject(ButterKnife.Finder finder, final T target, Object source) {
    super.inject(finder, target, source);

    View view;
    // findRequiredView throws, with this description in the message, when the layout has no view
    // with the id, so a missing input fails at bind time rather than later.
    view = finder.findRequiredView(source, R.id.signup_username, "field 'username'");
    target.username = finder.castView(view, R.id.signup_username, "field 'username'");
    view = finder.findRequiredView(source, R.id.signup_email, "field 'email'");
    target.email = finder.castView(view, R.id.signup_email, "field 'email'");
    view = finder.findRequiredView(source, R.id.signup_password, "field 'password' and method 'onEditorAction'");
    target.password = finder.castView(view, R.id.signup_password, "field 'password'");
    ((TextView) view).setOnEditorActionListener(new TextView.OnEditorActionListener() {
      @Override public boolean onEditorAction(TextView p0, int p1, KeyEvent p2) {
        // Only the action id is passed on; the boolean the fragment returns tells the TextView
        // whether the action was consumed.
        return target.onEditorAction(p1);
      }
    });
    view = finder.findRequiredView(source, R.id.signup_submit, "method 'onSubmit'");
    // The debouncing listener drops a rapid second tap, so a double tap does not start two
    // sign-ups.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onSubmit();
      }
    });
  }

  @Override public void reset(T target) {
    super.reset(target);

    // The submit button was never stored in a field, so only the three inputs need clearing.
    target.username = null;
    target.email = null;
    target.password = null;
  }
}
