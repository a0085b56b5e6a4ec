/*
 * Full-screen page that loads the intent's "url" extra into a WebView with JavaScript enabled and
 * an InPlaceWebViewClient as its client. It shows the "header" extra as the title when present,
 * and hands the back button to WebViewBackButtonListener.
 */
package com.elvalio.itelmobiledialer.dialer;

import android.os.Bundle;
import android.util.Log;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.TextView;

import com.elvalio.itelmobiledialer.util.BaseActivity;
import com.elvalio.pbxdialer.R;

public class WebViewActivity extends BaseActivity {


    @Override
    public void onCreate(Bundle b) {
        super.onCreate(b);
        // Requested before setContentView, because Android requires window features to be set
        // before content.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_webview);

        ImageButton backButton = (ImageButton) findViewById(R.id.button_back);
        backButton.setOnClickListener(new WebViewBackButtonListener(this));

        // The header text is replaced only when the extra is present; otherwise the layout's own
        // text stays.
        if (getIntent() != null && getIntent().getStringExtra("header") != null) {
            ((TextView) findViewById(R.id.header)).setText(getIntent().getStringExtra("header"));
            Log.e("url", " " + getIntent().getStringExtra("url"));
        }


        WebView myWebView = (WebView) findViewById(R.id.webview);
        WebSettings webSettings = myWebView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        // Set before loadUrl so the client already handles the first page load.
        myWebView.setWebViewClient(new InPlaceWebViewClient(this));

        if (getIntent() != null) {
            Log.e("url", " " + getIntent().getStringExtra("url"));
            myWebView.loadUrl(getIntent().getStringExtra("url"));
        }


    }

    @Override
    protected void onResume() {
        super.onResume();
    }


}
