/*
 * Click handler that dismisses its dialog and toggles blocking for a number by local broadcast.
 * Going by the code, it blocks a number that is not blocked as well as unblocking one that is.
 */
package com.elvalio.itelmobiledialer.util;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.elvalio.itelmobiledialer.database.DataHelper;

final class UnblockToggleListener implements View.OnClickListener {
   final DialogHelper dialogHelper;
   final Dialog dialog;
   final String number;

   UnblockToggleListener(DialogHelper dialogHelper, Dialog dialog, String number) {
      this.dialogHelper = dialogHelper;
      this.dialog = dialog;
      this.number = number;
   }

   @Override
   public final void onClick(View view) {
      this.dialog.dismiss();
      // DataHelper decides the branch using the digits-only form, e.g. "+44 20 7946" is checked as
      // "44207946". The same form goes into the broadcast extra.
      if(DataHelper.getInstance(this.dialogHelper.context).isBlocked(this.number.replaceAll("\\D", ""))) {
         Intent intent = new Intent("CONTACT_UNBLOCK_ACTION");
         intent.putExtra("UNBLOCK_CONTACT_NUMBER", this.number.replaceAll("\\D", ""));
         LocalBroadcastManager.getInstance(this.dialogHelper.context).sendBroadcast(intent);
      } else {
         Intent intent = new Intent("CONTACT_BLOCK_ACTION");
         intent.putExtra("BLOCK_CONTACT_NUMBER", this.number.replaceAll("\\D", ""));
         LocalBroadcastManager.getInstance(this.dialogHelper.context).sendBroadcast(intent);
      }

   }
}
