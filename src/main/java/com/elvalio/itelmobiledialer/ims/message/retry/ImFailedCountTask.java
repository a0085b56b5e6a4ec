/*
 * Counts failed single-chat long messages in the background and stores the count on
 * RetryScheduler. It then recomputes the priority and passes the cursor, which may be null, on to
 * resend single-chat files.
 */
package com.elvalio.itelmobiledialer.ims.message.retry;

import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;

import com.elvalio.itelmobiledialer.database.DataHelper;
import com.elvalio.itelmobiledialer.service.FileMessageHelper;
import com.elvalio.itelmobiledialer.util.Logger;

public final class ImFailedCountTask extends AsyncTask
{

    @Override
    protected void onPreExecute() {

    }

    @Override
    protected void onPostExecute(Object resultObject) {
        Cursor pending = (Cursor) resultObject;

        RetryScheduler scheduler = RetryScheduler.getInstance(context);
        // Null counts as zero; if the group count is also zero, updatePriority switches to normal.
        scheduler.imFailedCount.set(pending == null ? 0 : pending.getCount());
        Logger.d(scheduler.tag, "IM Failed updated to: " + scheduler.imFailedCount);
        RetryScheduler.getInstance(context).updatePriority();
        FileMessageHelper.resendSingleChatFiles(context, pending);
    }



    Context context;

    ImFailedCountTask(Context context) {
        this.context = context;
    }

    @Override
    protected Object doInBackground(Object[] objects) {
        // The database query runs off the main thread.
        return DataHelper.getInstance(context).getFailedLongMessages();
    }


}
