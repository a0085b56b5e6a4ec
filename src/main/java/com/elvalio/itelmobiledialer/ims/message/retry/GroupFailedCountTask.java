/*
 * Counts pending group long messages off the main thread, then records the count on
 * RetryScheduler. It then updates the scheduler's priority and hands the same cursor to
 * FileMessageHelper to resend group chat files.
 */
package com.elvalio.itelmobiledialer.ims.message.retry;

import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;

import com.elvalio.itelmobiledialer.database.DataHelper;
import com.elvalio.itelmobiledialer.service.FileMessageHelper;
import com.elvalio.itelmobiledialer.util.Logger;

public final class GroupFailedCountTask extends AsyncTask
{

    @Override
    protected void onPreExecute() {

    }

    @Override
    protected void onPostExecute(Object resultObject) {
        Cursor pending = (Cursor) resultObject;

        RetryScheduler scheduler = RetryScheduler.getInstance(context);
        // A null cursor counts as zero pending messages.
        scheduler.groupFailedCount.set(pending == null ? 0 : pending.getCount());

        Logger.d(scheduler.tag, "GroupIM failed updated to: " + scheduler.groupFailedCount);
        RetryScheduler.getInstance(context).updatePriority();
        FileMessageHelper.resendGroupChatFiles(context, pending);
    }



    Context context;

    GroupFailedCountTask(Context context) {
        this.context = context;
    }

    @Override
    protected Object doInBackground(Object[] objects) {
        // Runs on AsyncTask's background thread; onPostExecute receives its cursor on the main
        // thread.
        return DataHelper.getInstance(context).getPendingGroupLongMessages();
    }


}
