/*
 * Closes the USSD operation dialog from its negative button and starts no operation. It uses
 * dismiss, which does not call the dialog's cancel listener.
 */
package com.elvalio.itelmobiledialer.dialer;

import android.content.DialogInterface;

final class UssdCancelOperationListener implements DialogInterface.OnClickListener {
    final USSDCommandActivity.UssdItemAdapter.UssdItemViewHolder parentDialog;

    UssdCancelOperationListener(USSDCommandActivity.UssdItemAdapter.UssdItemViewHolder parentDialog) {
        this.parentDialog = parentDialog;
    }

    @Override
    public final void onClick(DialogInterface arg0, int arg1) {
        arg0.dismiss();
    }
}
