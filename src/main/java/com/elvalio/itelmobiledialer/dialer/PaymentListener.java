/*
 * Opens the in-app web view on a fixed card-payment page. The page address and the localized
 * payment title go to WebViewActivity as the url and header extras.
 */
package com.elvalio.itelmobiledialer.dialer;

import android.content.Intent;
import android.view.View;

import com.elvalio.pbxdialer.R;

final class PaymentListener implements View.OnClickListener {
    final ProfileActivity activity;

    PaymentListener(ProfileActivity profileActivity) {
        this.activity = profileActivity;
    }

    @Override
    public final void onClick(View view) {
        Intent intent = new Intent(this.activity, WebViewActivity.class);
        intent.putExtra("url", "https://www.payments.example/pay/visa-mastercard");
        intent.putExtra("header", this.activity.getString(R.string.payment));
        this.activity.startActivity(intent);
    }
}
