/*
 * Click listener that closes the contact picker by finishing its activity, whichever view was
 * clicked.
 */
package com.elvalio.itelmobiledialer.dialer;

import android.view.View;

final class FinishClickListener implements View.OnClickListener {
    final CallProgressingContactPickerActivity activity;

    FinishClickListener(CallProgressingContactPickerActivity callProgressingContactPickerActivity) {
        this.activity = callProgressingContactPickerActivity;
    }

    @Override
    public final void onClick(View view) {
        this.activity.finish();
    }
}
