/*
 * Click handler that dismisses the dialog stored in pinDialog, with nothing else done on the
 * click.
 */
package com.elvalio.itelmobiledialer.util;

import android.app.Dialog;
import android.view.View;

/**
 * The DialogHelper is held but unused by onClick.
 */
final class DismissPromptListener implements View.OnClickListener {
   final DialogHelper dialogHelper;
   final Dialog pinDialog;

   DismissPromptListener(DialogHelper dialogHelper, Dialog pinDialog) {
      this.dialogHelper = dialogHelper;
      this.pinDialog = pinDialog;
   }

   @Override
   public final void onClick(View view) {
      this.pinDialog.dismiss();
   }
}
