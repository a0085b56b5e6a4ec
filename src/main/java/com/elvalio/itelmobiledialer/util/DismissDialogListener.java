/*
 * Click handler that dismisses its constructor-supplied Dialog when any view it is attached to is
 * clicked.
 */
package com.elvalio.itelmobiledialer.util;

import android.app.Dialog;
import android.view.View;

/**
 * The DialogHelper field is kept but not read in onClick.
 */
final class DismissDialogListener implements View.OnClickListener {
   final DialogHelper dialogHelper;
   final Dialog dialog;

   DismissDialogListener(DialogHelper dialogHelper, Dialog dialog) {
      this.dialogHelper = dialogHelper;
      this.dialog = dialog;
   }

   @Override
   public final void onClick(View view) {
      this.dialog.dismiss();
   }
}
