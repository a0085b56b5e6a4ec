/*
 * Click handler that dismisses its dialog and then flips the block state of a phone number by
 * sending a local broadcast. The block or unblock itself is left to whatever receiver listens for
 * the action.
 */
package com.elvalio.itelmobiledialer.util;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.elvalio.itelmobiledialer.database.DataHelper;

final class ContactBlockSwitchListener implements View.OnClickListener {
   final DialogHelper dialogHelper;
   final Dialog dialog;
   final String number;

   ContactBlockSwitchListener(DialogHelper dialogHelper, Dialog dialog, String number) {
      this.dialogHelper = dialogHelper;
      this.dialog = dialog;
      this.number = number;
   }

   @Override
   public final void onClick(View view) {
      this.dialog.dismiss();
      // The number is reduced to its digits for both the lookup and the extra. For example, "+1
      // (555) 010-2000" becomes "15550102000", so the check and the broadcast use the same key.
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
