/*
 * Keeps link navigation inside the web view: each requested URL is loaded into the same view, and
 * returning true tells WebView the load was handled here.
 */
package com.elvalio.itelmobiledialer.dialer;

import android.webkit.WebView;
import android.webkit.WebViewClient;

final class InPlaceWebViewClient extends WebViewClient {
    final WebViewActivity activity;

    InPlaceWebViewClient(WebViewActivity activity) {
        this.activity = activity;
    }

    @Override
    public final boolean shouldOverrideUrlLoading(WebView view, String url) {
        view.loadUrl(url);
        return true;
    }
}
