/*
 * Opens the in-app web view on a fixed card payment page. The page address goes in the url extra
 * instead of being handed to an external browser.
 */
package com.elvalio.itelmobiledialer.dialer;

import android.content.Intent;
import android.view.View;

final class SettingsPaymentClickListener implements View.OnClickListener {
    final SettingsActivity activity;

    SettingsPaymentClickListener(SettingsActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        Intent browserIntent = new Intent(activity, WebViewActivity.class);
        browserIntent.putExtra("url", "https://www.payments.example/pay/visa-mastercard");
        activity.startActivity(browserIntent);
    }
}
