/*
 * Saves a new hide-chat PIN from the new-PIN dialog into the PBXDialer preferences. The
 * hidden-chat, reset and change PIN dialogs read it back from there.
 */
package com.elvalio.itelmobiledialer.util;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

final class PinSaveClickListener implements View.OnClickListener {
    final DialogHelper owner;
    final EditText pinField;
    final Dialog dialog;

    PinSaveClickListener(DialogHelper owner, EditText pinField, Dialog dialog) {
        this.owner = owner;
        this.pinField = pinField;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View view) {
        String enteredPin = pinField.getText().toString();
        // Only the length is checked: exactly four characters pass, so "12345" gets the toast and
        // is not saved.
        if (enteredPin.length() != 4) {
            Toast.makeText(owner.context, "Please provide 4 digit PIN", Toast.LENGTH_SHORT).show();
        } else {
            SharedPreferences prefs = owner.context.getSharedPreferences("PBXDialer", Context.MODE_PRIVATE);
            // apply() writes in the background, so the next dialog reads the new value from the
            // in-memory preferences.
            prefs.edit().putString("pin_code_for_hide_chat", enteredPin).apply();
        }
        // The dialog closes on both paths, so a rejected entry keeps the old PIN and the dialog
        // has to be reopened.
        dialog.dismiss();
    }
}
