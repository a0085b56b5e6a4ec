/*
 * Dialog button handler that dismisses the dialog and then starts SettingsActivity using the
 * DialogHelper's context, whichever button was pressed.
 */
package com.elvalio.itelmobiledialer.util;

import android.content.DialogInterface;
import android.content.Intent;

import com.elvalio.itelmobiledialer.dialer.SettingsActivity;

final class OpenSettingsListener implements DialogInterface.OnClickListener {
   final DialogHelper dialogHelper;

   OpenSettingsListener(DialogHelper dialogHelper) {
      this.dialogHelper = dialogHelper;
   }

   @Override
   public final void onClick(DialogInterface dialogInterface, int which) {
      // Dismissal comes first, so the dialog is closed before the settings screen is launched.
      dialogInterface.dismiss();
      Intent intent = new Intent(this.dialogHelper.context, SettingsActivity.class);
      this.dialogHelper.context.startActivity(intent);
   }
}
