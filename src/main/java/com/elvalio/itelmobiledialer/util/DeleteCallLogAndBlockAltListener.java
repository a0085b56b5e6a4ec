/*
 * Click handler that dismisses its dialog, deletes call log data, then flips the block state of a
 * contact number through a local broadcast. The deletion is driven by callLogId when it is set and
 * by number otherwise. The block step uses the separate contactNumber field.
 */
package com.elvalio.itelmobiledialer.util;

import android.app.Dialog;
import android.content.Intent;
import android.provider.CallLog;
import android.view.View;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.elvalio.itelmobiledialer.database.DataHelper;

final class DeleteCallLogAndBlockAltListener implements View.OnClickListener {
   final DialogHelper dialogHelper;
   final Dialog dialog;
   final String callLogId;
   final String number;
   final String contactNumber;

   DeleteCallLogAndBlockAltListener(DialogHelper dialogHelper, Dialog dialog, String callLogId, String number, String contactNumber) {
      this.dialogHelper = dialogHelper;
      this.dialog = dialog;
      this.callLogId = callLogId;
      this.number = number;
      this.contactNumber = contactNumber;
   }

   @Override
   public final void onClick(View view) {
      this.dialog.dismiss();
      // A non-empty id deletes exactly that row from the system call log through the content
      // resolver. A null or "" id falls back to deleting by number through DataHelper.
      if(this.callLogId != null && this.callLogId.length() != 0) {
         this.dialogHelper.context.getContentResolver().delete(CallLog.Calls.CONTENT_URI, "_id = ? ", new String[]{this.callLogId});
      } else {
         // Concatenating with "" turns a null number into the text "null" rather than passing
         // null.
         DataHelper.getInstance(this.dialogHelper.context).deleteLogEntries("" + this.number);
      }

      // This toggle runs after either deletion branch. contactNumber is stripped to digits, e.g.
      // "555-0100" becomes "5550100".
      if(DataHelper.getInstance(this.dialogHelper.context).isBlocked(this.contactNumber.replaceAll("\\D", ""))) {
         Intent intent = new Intent("CONTACT_UNBLOCK_ACTION");
         intent.putExtra("UNBLOCK_CONTACT_NUMBER", this.contactNumber.replaceAll("\\D", ""));
         LocalBroadcastManager.getInstance(this.dialogHelper.context).sendBroadcast(intent);
      } else {
         Intent intent = new Intent("CONTACT_BLOCK_ACTION");
         intent.putExtra("BLOCK_CONTACT_NUMBER", this.contactNumber.replaceAll("\\D", ""));
         LocalBroadcastManager.getInstance(this.dialogHelper.context).sendBroadcast(intent);
      }

   }
}
