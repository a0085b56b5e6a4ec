/*
 * Click handler that closes its dialog and sends either an unblock or a block broadcast for one
 * number, depending on the number's current state in DataHelper.
 */
package com.elvalio.itelmobiledialer.util;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.elvalio.itelmobiledialer.database.DataHelper;

final class ContactBlockToggleListener implements View.OnClickListener {
   final DialogHelper dialogHelper;
   final Dialog dialog;
   final String number;

   ContactBlockToggleListener(DialogHelper dialogHelper, Dialog dialog, String number) {
      this.dialogHelper = dialogHelper;
      this.dialog = dialog;
      this.number = number;
   }

   @Override
   public final void onClick(View view) {
      this.dialog.dismiss();
      // Toggles the block state of the number (digits only)
      if(DataHelper.getInstance(this.dialogHelper.context).isBlocked(this.number.replaceAll("\\D", ""))) {
         // LocalBroadcastManager delivers only to receivers registered in this app process. The
         // unblock and block cases use different action names and different extra keys.
         Intent intent = new Intent("CONTACT_UNBLOCK_ACTION");
         intent.putExtra("UNBLOCK_CONTACT_NUMBER", this.number.replaceAll("\\D", ""));
         LocalBroadcastManager.getInstance(this.dialogHelper.context).sendBroadcast(intent);
      } else {
         Intent intent = new Intent("CONTACT_BLOCK_ACTION");
         // The extra carries the digits-only form, e.g. "555-0100" is sent as "5550100".
         intent.putExtra("BLOCK_CONTACT_NUMBER", this.number.replaceAll("\\D", ""));
         LocalBroadcastManager.getInstance(this.dialogHelper.context).sendBroadcast(intent);
      }

   }
}
