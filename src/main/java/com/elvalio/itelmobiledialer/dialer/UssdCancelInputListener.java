/*
 * Cancels the USSD input dialog when its negative button is pressed. Unlike dismiss, cancel also
 * notifies any cancel listener set on the dialog.
 */
package com.elvalio.itelmobiledialer.dialer;

import android.content.DialogInterface;

final class UssdCancelInputListener implements DialogInterface.OnClickListener {
    final USSDCommandActivity.UssdItemAdapter.UssdItemViewHolder parentDialog;

    UssdCancelInputListener(USSDCommandActivity.UssdItemAdapter.UssdItemViewHolder parentDialog) {
        this.parentDialog = parentDialog;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
    }
}
