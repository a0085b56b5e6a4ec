/*
 * Makes the web view screen's back button act like the system back key by calling the activity's
 * onBackPressed.
 */
package com.elvalio.itelmobiledialer.dialer;

import android.view.View;

final class WebViewBackButtonListener implements View.OnClickListener {
    final WebViewActivity activity;

    WebViewBackButtonListener(WebViewActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        activity.onBackPressed();
    }
}
