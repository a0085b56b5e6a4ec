/*
 * OK-button handler for the signup-failed alert raised when the signup timeout timer expires; it
 * only dismisses that alert.
 */
package com.elvalio.itelmobiledialer.dialer.starter;

import android.content.DialogInterface;

final class SignupFailedDismissListener implements DialogInterface.OnClickListener {
    final SignupTimeoutTimer owner;

    SignupFailedDismissListener(SignupTimeoutTimer owner) {
        this.owner = owner;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
