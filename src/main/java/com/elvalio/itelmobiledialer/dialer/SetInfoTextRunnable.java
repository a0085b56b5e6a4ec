/*
 * Sets the rate screen's info text view to the stored text. Wrapping this as a Runnable lets it be
 * posted to the main thread, where views must be changed.
 */
package com.elvalio.itelmobiledialer.dialer;

import android.widget.TextView;

import com.karumi.dexter.R;

final class SetInfoTextRunnable implements Runnable {
    final RateActivity activity;
    final CharSequence text;

    SetInfoTextRunnable(RateActivity rateActivity, CharSequence charSequence) {
        this.activity = rateActivity;
        this.text = charSequence;
    }

    @Override
    public final void run() {
        ((TextView) this.activity.findViewById(R.id.info)).setText(this.text);
    }
}
