/*
 * Sets the background of the registration status image to the given drawable resource, as a
 * Runnable so the change can be posted to the main thread.
 */
package com.elvalio.itelmobiledialer.dialer;

import android.widget.ImageView;

import com.elvalio.pbxdialer.R;

final class SetStatusIconRunnable implements Runnable {
    final RateActivity activity;
    final int iconRes;

    SetStatusIconRunnable(RateActivity rateActivity, int i) {
        this.activity = rateActivity;
        this.iconRes = i;
    }

    @Override
    public final void run() {
        ((ImageView) this.activity.findViewById(R.id.registration_status)).setBackgroundResource(this.iconRes);
    }
}
