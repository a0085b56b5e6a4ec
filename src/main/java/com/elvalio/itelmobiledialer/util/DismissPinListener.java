/*
 * Click handler that dismisses the Dialog held in dlgsd on any click.
 */
package com.elvalio.itelmobiledialer.util;

import android.app.Dialog;
import android.view.View;

/**
 * No input is read here; the click only closes the dialog.
 */
final class DismissPinListener implements View.OnClickListener {
   final DialogHelper dialogHelper;
   final Dialog dlgsd;

   DismissPinListener(DialogHelper dialogHelper, Dialog dlgsd) {
      this.dialogHelper = dialogHelper;
      this.dlgsd = dlgsd;
   }

   @Override
   public final void onClick(View view) {
      this.dlgsd.dismiss();
   }
}
