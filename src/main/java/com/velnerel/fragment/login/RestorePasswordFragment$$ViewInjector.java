/*
 * Binds the identification field and routes submit-button clicks to onSubmit. The field's editor
 * actions go to onEditorAction, which receives only the action id. reset clears the field after
 * the parent reset.
 */
package com.velnerel.fragment.login;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.velnerel.R;
import com.velnerel.fragment.basic.BasicFragment$$ViewInjector;

public class RestorePasswordFragment$$ViewInjector<T extends com.velnerel.fragment.login.RestorePasswordFragment> extends BasicFragment$$ViewInjector<T> {
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    super.inject(finder, target, source);

    View view;
    view = finder.findRequiredView(source, R.id.restore_password_identification, "field 'identification' and method 'onEditorAction'");
    target.identification = finder.castView(view, R.id.restore_password_identification, "field 'identification'");
    ((android.widget.TextView) view).setOnEditorActionListener(
      new android.widget.TextView.OnEditorActionListener() {
        @Override public boolean onEditorAction(
          android.widget.TextView p0,
          int p1,
          android.view.KeyEvent p2
        ) {
          // The returned boolean tells the field whether the action was handled. The TextView and
          // KeyEvent are not passed on.
          return target.onEditorAction(p1);
        }
      });
    view = finder.findRequiredView(source, R.id.restore_password_submit, "method 'onSubmit'");
    // Debounced, so rapid repeat taps do not send more than one restore request.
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

    target.identification = null;
  }
}
