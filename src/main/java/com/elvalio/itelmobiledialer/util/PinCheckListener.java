/*
 * Reads passInput when clicked and compares it with simPw. A wrong length or a failed comparison
 * shows a toast; a match asks DialogHelper to send the dialer GUI broadcast. The dialog is closed
 * on every path.
 */
package com.elvalio.itelmobiledialer.util;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

/**
 * Click handler that checks a 4-character PIN and reports success on the dialer GUI broadcast,
 * with filePath as the extra's key and asd as its value.
 */
final class PinCheckListener implements View.OnClickListener {
   final DialogHelper dialogHelper;
   final EditText passInput;
   final boolean isOnSimCard;
   final String simPw;
   final String filePath;
   final String asd;
   final Dialog dialog;

   PinCheckListener(DialogHelper dialogHelper, EditText passInput, boolean isOnSimCard, String simPw, String filePath, String asd, Dialog dialog) {
      this.dialogHelper = dialogHelper;
      this.passInput = passInput;
      this.isOnSimCard = isOnSimCard;
      this.simPw = simPw;
      this.filePath = filePath;
      this.asd = asd;
      this.dialog = dialog;
   }

   @Override
   public final void onClick(View view) {
      String pin = this.passInput.getText().toString();
      // Only the length is checked, so an entry such as "12ab" passes this test and moves on to
      // the comparison.
      if(pin.length() != 4) {
         Toast.makeText(this.dialogHelper.context, "Please enter 4 digit PIN", Toast.LENGTH_SHORT).show();
      } else {
         // A match needs isOnSimCard to be false and simPw equal to the entry. With isOnSimCard
         // true, every 4-character entry is reported as a mismatch.
         if(this.isOnSimCard || !this.simPw.equals(pin)) {
            Toast.makeText(this.dialogHelper.context, "PIN does not match", Toast.LENGTH_SHORT).show();
         } else {
            this.dialogHelper.sendDialerGuiBroadcast(this.filePath, this.asd);
         }
      }

      // This call sits outside both branches, so a wrong-length entry or a mismatch also closes
      // the dialog.
      this.dialog.dismiss();
   }
}
