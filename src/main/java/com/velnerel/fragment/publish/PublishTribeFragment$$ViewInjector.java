/*
 * Binds the tribe form's title field on top of the image form's bindings and forwards each change
 * of its text to the fragment's onTextChanged, which rechecks whether publishing is allowed.
 */
package com.velnerel.fragment.publish;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.velnerel.R;

public class PublishTribeFragment$$ViewInjector<T extends PublishTribeFragment> extends PublishImageFragment$$ViewInjector<T> {
  @Override public void inject(ButterKnife.Finder finder, final T target, Object source) {
    super.inject(finder, target, source);

    View view;
    view = finder.findRequiredView(source, R.id.publish_title, "field 'title' and method 'onTextChanged'");
    target.title = finder.castView(view, R.id.publish_title, "field 'title'");
    ((TextView) view).addTextChangedListener(new TextWatcher() {
      @Override public void afterTextChanged(Editable p0) {
      }

      @Override public void beforeTextChanged(CharSequence p0, int p1, int p2, int p3) {
      }

      // Only this callback forwards; the before and after callbacks do nothing.
      @Override public void onTextChanged(CharSequence p0, int p1, int p2, int p3) {
        target.onTextChanged(p0);
      }
    });
  }

  @Override public void reset(T target) {
    super.reset(target);

    // Only the field reference is cleared; the text watcher stays on the view itself.
    target.title = null;
  }
}
