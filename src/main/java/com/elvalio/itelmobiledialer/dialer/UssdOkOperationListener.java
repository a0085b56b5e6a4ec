/*
 * When the dialog is confirmed, dismisses it and sends a BubbleTone activation for the chosen menu
 * item's operation. The activation carries the stored username and the text typed into the dialog.
 */
package com.elvalio.itelmobiledialer.dialer;

import android.content.DialogInterface;
import android.widget.EditText;

import com.elvalio.itelmobiledialer.bubbletone.BubbleActivator;

final class UssdOkOperationListener implements DialogInterface.OnClickListener {
    final USSDCommandActivity.UssdItemAdapter.UssdItemViewHolder parentDialog;
    final USSDCommandActivity.MenuItem2 option;
    final EditText input;

    UssdOkOperationListener(USSDCommandActivity.UssdItemAdapter.UssdItemViewHolder parentDialog, USSDCommandActivity.MenuItem2 option, EditText input) {
        this.parentDialog = parentDialog;
        this.option = option;
        this.input = input;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        // If no username preference is stored, an empty string is sent instead of null.
        new BubbleActivator(parentDialog.adapter.outer).sendActivation(
                parentDialog.adapter.outer.prefs.getString("username", ""), option.operation, input.getText().toString(), true);
    }
}
