/*
 * Updates the rate screen from broadcasts. A rate_duration reply on the dialpad filter fills the
 * output view, a balance extra replaces the output text, and a registration flag updates the
 * status icon.
 */
package com.elvalio.itelmobiledialer.dialer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

final class RateBroadcastReceiver extends BroadcastReceiver {
    final RateActivity activity;

    RateBroadcastReceiver(RateActivity rateActivity) {
        this.activity = rateActivity;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        if ("com.elvalio.dialer.dialpad_intent_filter".equals(intent.getAction())) {
            String stringExtra = intent.getStringExtra("rate_duration");
            if (stringExtra != null) {
                if (stringExtra.equalsIgnoreCase("undefined")) {
                    // The literal "undefined" is shown as a readable placeholder.
                    stringExtra = "Rate Not Available";
                }
                // The rate is shown only while the input is non-empty, so a reply that arrives
                // after the field is cleared does not refill the output.
                if (this.activity.inputView.getText().length() > 0) {
                    this.activity.outputView.setText(stringExtra);
                }
            }
        }
        Bundle extras = intent.getExtras();
        if (extras != null) {
            if (extras.containsKey("com.elvalio.itelmobiledialer.message.update_balance")) {
                this.activity.setOutputText(extras.getString("com.elvalio.itelmobiledialer.message.update_balance"));
                // A balance update ends handling, so the registration flag is not read from the
                // same intent.
                return;
            }
            if (extras.containsKey("com.elvalio.itelmobiledialer.message.update_registration_image")) {
                this.activity.setStatusIcon(extras.getBoolean("com.elvalio.itelmobiledialer.message.update_registration_image"));
            }
        }
    }
}
