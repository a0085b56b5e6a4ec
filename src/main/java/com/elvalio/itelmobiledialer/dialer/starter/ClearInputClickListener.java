/*
 * Dialog button handler on the SMS signup screen that empties the number field, then dismisses the
 * dialog the activity manages under id 5.
 */
package com.elvalio.itelmobiledialer.dialer.starter;

import android.content.DialogInterface;

final class ClearInputClickListener implements DialogInterface.OnClickListener {
    final SignupActivityWithSMS activity;

    ClearInputClickListener(SignupActivityWithSMS activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        this.activity.numberInput.setText("");
        this.activity.dismissDialog(5);
    }
}
