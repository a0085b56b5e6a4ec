/*
 * Click handler that dismisses the Dialog it was built with; nothing else happens on the click.
 */
package com.elvalio.itelmobiledialer.util;

import android.app.Dialog;
import android.view.View;

/**
 * The stored DialogHelper is not consulted in onClick.
 */
final class ConfirmDialogListener implements View.OnClickListener {
   final DialogHelper dialogHelper;
   final Dialog dialog;

   ConfirmDialogListener(DialogHelper dialogHelper, Dialog dialog) {
      this.dialogHelper = dialogHelper;
      this.dialog = dialog;
   }

   @Override
   public final void onClick(View view) {
      this.dialog.dismiss();
   }
}
