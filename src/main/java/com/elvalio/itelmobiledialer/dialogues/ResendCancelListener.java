/*
 * Click handler that closes the SMSResendDialog it was built with, resending nothing.
 */
package com.elvalio.itelmobiledialer.dialogues;

import android.view.View;

final class ResendCancelListener implements View.OnClickListener {
    final SMSResendDialog dialog;

    ResendCancelListener(final SMSResendDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View v) {
        dialog.finish();
    }
}
