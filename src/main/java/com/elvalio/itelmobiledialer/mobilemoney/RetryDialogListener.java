package com.elvalio.itelmobiledialer.mobilemoney;

import android.content.DialogInterface;

/**
 * Answers the retry dialog: closes the money screen when the server cannot be had, otherwise
 * leaves the user on the page to try again.
 */
final class RetryDialogListener implements DialogInterface.OnClickListener {
    final MoneyTransferActivity activity;
    final boolean closeOnConfirm;

    RetryDialogListener(MoneyTransferActivity activity, boolean closeOnConfirm) {
        this.activity = activity;
        this.closeOnConfirm = closeOnConfirm;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        if (closeOnConfirm) {
            activity.finish();
        }
    }
}
