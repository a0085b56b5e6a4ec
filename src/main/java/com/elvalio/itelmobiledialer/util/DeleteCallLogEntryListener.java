/*
 * Click handler that dismisses its dialog and deletes call log data, either one row by id or
 * entries by number.
 */
package com.elvalio.itelmobiledialer.util;

import android.app.Dialog;
import android.provider.CallLog;
import android.view.View;

import com.elvalio.itelmobiledialer.database.DataHelper;

final class DeleteCallLogEntryListener implements View.OnClickListener {
   final DialogHelper dialogHelper;
   final Dialog dialog;
   final String callLogId;
   final String number;

   DeleteCallLogEntryListener(DialogHelper dialogHelper, Dialog dialog, String callLogId, String number) {
      this.dialogHelper = dialogHelper;
      this.dialog = dialog;
      this.callLogId = callLogId;
      this.number = number;
   }

   @Override
   public final void onClick(View view) {
      this.dialog.dismiss();
      // A non-empty callLogId wins and deletes that single _id row in the system call log. Only
      // when it is null or "" does DataHelper delete by number.
      if(this.callLogId != null && this.callLogId.length() != 0) {
         this.dialogHelper.context.getContentResolver().delete(CallLog.Calls.CONTENT_URI, "_id = ? ", new String[]{this.callLogId});
      } else {
         // When number is null, "" + number passes the text "null".
         DataHelper.getInstance(this.dialogHelper.context).deleteLogEntries("" + this.number);
      }

   }
}
