/*
 * Handles the confirm click of a PIN-check dialog. pinNull, decided by the creator, reports that
 * no PIN exists. Otherwise, an entry that isn't four characters long or doesn't equal savedPin
 * shows a Toast, and a match asks DialogHelper for the new-PIN dialog.
 */
package com.elvalio.itelmobiledialer.util;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.elvalio.pbxdialer.R;

final class PinCheckClickListener implements View.OnClickListener {

      final DialogHelper dialogHelper;
      final EditText pin;
      final boolean pinNull;
      final String savedPin;
      final Dialog dialog;

    PinCheckClickListener(DialogHelper dialogHelper, EditText editText, boolean pinNull,String savedPin, Dialog dialog) {
        this.dialogHelper = dialogHelper;
        this.pin = editText;
        this.pinNull = pinNull;
        this.savedPin = savedPin;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View v) {
        String entered = pin.getText().toString();
        if (pinNull)
        {
            Context mctx = dialogHelper.context;
            String Noset = "No PIN is set yet.";
            Toast.makeText(mctx, Noset, Toast.LENGTH_SHORT).show();
        } else if (entered.length() != 4) {
            String No4 = "Please provide 4 digit PIN";
            Context mpctx = dialogHelper.context;
            Toast.makeText(mpctx, No4, Toast.LENGTH_SHORT).show();
        } else if (entered.equals(savedPin)) {
            // The new-PIN dialog is requested before this dialog is dismissed below.
            dialogHelper.showNewPinDialog();
        } else {
            Toast.makeText(dialogHelper.context, R.string.pin_does_not_match, Toast.LENGTH_SHORT).show();
        }

        // Every outcome ends here, and the dialog is closed.
        dialog.dismiss();
    }

}
