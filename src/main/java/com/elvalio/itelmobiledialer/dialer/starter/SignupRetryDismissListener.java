/*
 * OK-button handler for the signup-failed alert shown by the signup retry timer; pressing it only
 * dismisses the alert.
 */
package com.elvalio.itelmobiledialer.dialer.starter;

import android.content.DialogInterface;

final class SignupRetryDismissListener implements DialogInterface.OnClickListener {
    final SignupRetryTimer owner;

    SignupRetryDismissListener(SignupRetryTimer owner) {
        this.owner = owner;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
