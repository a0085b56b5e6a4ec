package com.elvalio.itelmobiledialer.util;

import android.app.Dialog;
import android.view.View;

/**
 * Click handler that closes this dialog and then opens the contact editor for the stored number.
 */
final class ResetContactNumberAltListener implements View.OnClickListener {
   final DialogHelper dialogHelper;
   final Dialog dialog;
   final String number;

   ResetContactNumberAltListener(DialogHelper dialogHelper, Dialog dialog, String number) {
      this.dialogHelper = dialogHelper;
      this.dialog = dialog;
      this.number = number;
   }

   @Override
   public final void onClick(View view) {
      // This dialog is dismissed before the contact editor opens, so only one of them is on
      // screen.
      this.dialog.dismiss();
      this.dialogHelper.addContact("", this.number);
   }
}
