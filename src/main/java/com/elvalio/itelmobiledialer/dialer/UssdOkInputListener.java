/*
 * When the dialog is confirmed, builds a USSD string from the item's blocks, places it as a call
 * through the activity, and then cancels the dialog.
 */
package com.elvalio.itelmobiledialer.dialer;

import android.content.DialogInterface;
import android.widget.EditText;

import java.util.ArrayList;

final class UssdOkInputListener implements DialogInterface.OnClickListener {
    final USSDCommandActivity.UssdItemAdapter.UssdItemViewHolder parentDialog;
    final ArrayList options;
    final EditText input;

    UssdOkInputListener(USSDCommandActivity.UssdItemAdapter.UssdItemViewHolder parentDialog, ArrayList options, EditText input) {
        this.parentDialog = parentDialog;
        this.options = options;
        this.input = input;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // If options is empty, the call receives an empty string.
        String outgoingNumber = "";
        // Blocks are joined in order, and the typed text replaces the block at inputIndex. With
        // blocks *, 123, # and inputIndex 1, typing 45 gives *45#. If inputIndex matches no
        // position, the typed text is not used.
        for (int i = 0; i < options.size(); i++) {
            if (i == parentDialog.inputIndex) {
                outgoingNumber = outgoingNumber + input.getText().toString();
            } else {
                outgoingNumber = outgoingNumber + ((USSDCommandActivity.UssdBlock) options.get(i)).getValue();
            }
        }
        parentDialog.adapter.outer.placeCall(outgoingNumber);
        dialog.cancel();
    }
}
