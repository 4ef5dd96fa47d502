/*
 * Binds a WebViewFragment's webView field to the view with id webview after the base class binds
 * its own fields. Reset clears that field. findRequiredView fails if the layout has no such view.
 */
package com.velnerel.fragment.settings;

import android.view.View;

import butterknife.ButterKnife;

import com.velnerel.R;
import com.velnerel.fragment.basic.BasicFragment$$ViewInjector;

public class WebViewFragment$$ViewInjector<T extends WebViewFragment> extends BasicFragment$$ViewInjector<T> {
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    super.inject(finder, target, source);

    View view;
    view = finder.findRequiredView(source, R.id.webview, "field 'webView'");
    target.webView = finder.castView(view, R.id.webview, "field 'webView'");
  }

  @Override public void reset(T target) {
    super.reset(target);

    target.webView = null;
  }
}
