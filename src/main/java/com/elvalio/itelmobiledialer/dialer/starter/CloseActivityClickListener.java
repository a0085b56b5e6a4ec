/*
 * Dialog button handler that finishes the SMS signup activity; the button index and the dialog
 * argument play no part in it.
 */
package com.elvalio.itelmobiledialer.dialer.starter;

import android.content.DialogInterface;

final class CloseActivityClickListener implements DialogInterface.OnClickListener {
    final SignupActivityWithSMS activity;

    CloseActivityClickListener(SignupActivityWithSMS activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        this.activity.finish();
    }
}
