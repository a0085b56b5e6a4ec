/*
 * Click handler that dismisses its dialog, deletes a call log entry, and then finishes the current
 * activity. The DialogHelper's context must be an Activity, because it is cast to one for the
 * finish call.
 */
package com.elvalio.itelmobiledialer.util;

import android.app.Activity;
import android.app.Dialog;
import android.provider.CallLog;
import android.view.View;

import com.elvalio.itelmobiledialer.database.DataHelper;

final class DeleteCallLogAndFinishListener implements View.OnClickListener {
   final DialogHelper dialogHelper;
   final Dialog dialog;
   final String callLogId;
   final String number;

   DeleteCallLogAndFinishListener(DialogHelper dialogHelper, Dialog dialog, String callLogId, String number) {
      this.dialogHelper = dialogHelper;
      this.dialog = dialog;
      this.callLogId = callLogId;
      this.number = number;
   }

   @Override
   public final void onClick(View view) {
      this.dialog.dismiss();
      // An id with at least one character targets one system call log row by _id. A null or empty
      // id falls back to DataHelper deleting by number.
      if(this.callLogId != null && this.callLogId.length() != 0) {
         this.dialogHelper.context.getContentResolver().delete(CallLog.Calls.CONTENT_URI, "_id = ? ", new String[]{this.callLogId});
      } else {
         DataHelper.getInstance(this.dialogHelper.context).deleteLogEntries("" + this.number);
      }

      ((Activity)this.dialogHelper.context).finish();
   }
}
