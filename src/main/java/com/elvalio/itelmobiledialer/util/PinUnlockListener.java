/*
 * Checks a 4-character entry against simPw when clicked. A wrong length shows a toast, and a
 * mismatch does nothing visible. A match while isOnSimCard is false runs the reset step below, and
 * the dialog is dismissed in every case.
 */
package com.elvalio.itelmobiledialer.util;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.elvalio.itelmobiledialer.database.DataHelper;

final class PinUnlockListener implements View.OnClickListener {
   final DialogHelper dialogHelper;
   final EditText passInput;
   final boolean isOnSimCard;
   final String simPw;
   final Dialog dlgsd;

   PinUnlockListener(DialogHelper dialogHelper, EditText passInput, boolean isOnSimCard, String simPw, Dialog dlgsd) {
      this.dialogHelper = dialogHelper;
      this.passInput = passInput;
      this.isOnSimCard = isOnSimCard;
      this.simPw = simPw;
      this.dlgsd = dlgsd;
   }

   @Override
   public final void onClick(View view) {
      String pin = this.passInput.getText().toString();
      // Only the length is tested here, e.g. "1234" and "ab12" both pass to the comparison.
      if(pin.length() != 4) {
         Toast.makeText(this.dialogHelper.context, "Please provide 4 digit PIN", Toast.LENGTH_SHORT).show();
      } else if(!this.isOnSimCard && pin.equals(this.simPw)) {
         // Clears the stored PIN and removes the hidden chats
         this.dialogHelper.context.getSharedPreferences("PBXDialer", Context.MODE_PRIVATE).edit().putString("pin_code_for_hide_chat", "").apply();
         DataHelper.getInstance(this.dialogHelper.context).deleteHiddenChats();
      }

      // Dismissal follows every branch, so a bad entry also closes the dialog without further
      // feedback.
      this.dlgsd.dismiss();
   }
}
