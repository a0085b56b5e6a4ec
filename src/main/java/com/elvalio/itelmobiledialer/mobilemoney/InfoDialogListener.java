package com.elvalio.itelmobiledialer.mobilemoney;

import android.content.DialogInterface;

/**
 * Closes the outcome of a transfer and goes back to the report, reloading it.
 */
final class InfoDialogListener implements DialogInterface.OnClickListener {
    final MoneyTransferActivity activity;

    InfoDialogListener(MoneyTransferActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        activity.showReportFragment();
        activity.sendDialerLoginRequest();
    }
}
