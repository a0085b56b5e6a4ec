/*
 * Dialog button handler that dismisses the dialog which invoked it, ignoring which button was
 * pressed.
 */
package com.elvalio.itelmobiledialer.util;

import android.content.DialogInterface;

final class DialogCancelListener implements DialogInterface.OnClickListener {
   final DialogHelper dialogHelper;

   DialogCancelListener(DialogHelper dialogHelper) {
      this.dialogHelper = dialogHelper;
   }

   @Override
   public final void onClick(DialogInterface dialogInterface, int which) {
      dialogInterface.dismiss();
   }
}
