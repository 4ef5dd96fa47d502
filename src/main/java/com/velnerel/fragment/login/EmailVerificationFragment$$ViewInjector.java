/*
 * Binds the email-verification fragment's button bar and message view, then routes clicks on the
 * continue and try-again buttons to onContinue and onTryAgain. The parent binder's inject runs
 * first. reset clears the two view fields after the parent reset.
 */
package com.velnerel.fragment.login;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.velnerel.R;
import com.velnerel.fragment.basic.BasicFragment$$ViewInjector;

public class EmailVerificationFragment$$ViewInjector<T extends com.velnerel.fragment.login.EmailVerificationFragment> extends BasicFragment$$ViewInjector<T> {
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    super.inject(finder, target, source);

    View view;
    // findRequiredView throws with the quoted description when the id is missing, so the layout
    // must contain all four ids.
    view = finder.findRequiredView(source, R.id.email_verification_button_bar, "field 'emailVerificationButtonBar'");
    target.emailVerificationButtonBar = finder.castView(view, R.id.email_verification_button_bar, "field 'emailVerificationButtonBar'");
    view = finder.findRequiredView(source, R.id.email_verification_message, "field 'emailVerificationMessage'");
    target.emailVerificationMessage = finder.castView(view, R.id.email_verification_message, "field 'emailVerificationMessage'");
    view = finder.findRequiredView(source, R.id.email_verification_continue, "method 'onContinue'");
    // The debouncing listener ignores rapid repeat clicks, so a double tap does not start two
    // verification requests.
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.onContinue();
        }
      });
    view = finder.findRequiredView(source, R.id.email_verification_try_again, "method 'onTryAgain'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.onTryAgain();
        }
      });
  }

  @Override public void reset(T target) {
    super.reset(target);

    // The click handlers are not stored in fields, so only the two view references are nulled.
    target.emailVerificationButtonBar = null;
    target.emailVerificationMessage = null;
  }
}
