/*
 * Shows a single page in a WebView with JavaScript turned off. setUrl stores a title and URL in
 * the fragment's argument bundle. Both are read back when the view is prepared. When the view is
 * destroyed, the activity title goes back to the settings title.
 */
package com.velnerel.fragment.settings;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import butterknife.InjectView;

import com.velnerel.R;
import com.velnerel.activity.basic.Extras;
import com.velnerel.fragment.basic.BasicFragment;

public class WebViewFragment extends BasicFragment {

    @InjectView(R.id.webview)
    WebView webView;

    /**
     * Returns this so it can be chained before the fragment is shown. The values are stored under
     * the Extras constant names that onPrepareView reads.
     */
    public WebViewFragment setUrl(String title, String url) {
        Bundle args = arguments();
        args.putString(Extras.TITLE.name(), title);
        args.putString(Extras.URL.name(), url);
        return this;
    }

    @Override
    protected View onInflateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_web_view, container, false);
    }

    @Override
    protected void onPrepareView(Bundle savedInstanceState) {
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(false);
        webView.getSettings().setJavaScriptEnabled(false);
        // A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
        // another app.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(getArguments().getString(Extras.URL.name()));
        setTitle(getArguments().getString(Extras.TITLE.name()));
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Restores the title this fragment replaced, for the settings screen shown again beneath
        // it.
        getActivity().setTitle(R.string.settings);
    }

}
