/*
 * Click handler that dismisses the Dialog passed to its constructor, whichever view it is attached
 * to.
 */
package com.elvalio.itelmobiledialer.util;

import android.app.Dialog;
import android.view.View;

/**
 * The DialogHelper is only stored; the click touches nothing but the dialog.
 */
final class CancelDialogListener implements View.OnClickListener {
   final DialogHelper dialogHelper;
   final Dialog dialog;

   CancelDialogListener(DialogHelper dialogHelper, Dialog dialog) {
      this.dialogHelper = dialogHelper;
      this.dialog = dialog;
   }

   @Override
   public final void onClick(View view) {
      this.dialog.dismiss();
   }
}
