/*
 * Puts the chosen number into the rate input with every non-digit removed; for example "+1 (555)
 * 010-2000" becomes 15550102000.
 */
package com.elvalio.itelmobiledialer.dialer;

import android.content.DialogInterface;

final class RateSelectListener implements DialogInterface.OnClickListener {
    final RateActivity activity;

    RateSelectListener(RateActivity rateActivity) {
        this.activity = rateActivity;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        this.activity.inputView.setText(((String) this.activity.numbers.get(i)).replaceAll("\\D", ""));
    }
}
