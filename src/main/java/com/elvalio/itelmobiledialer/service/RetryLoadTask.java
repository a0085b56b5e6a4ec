/*
 * Rebuilds the shared retry map on a background thread. When both a saved username and a saved
 * password are non-empty, it loads every retry row from the database, computes the GCD delay, and
 * starts the worker thread. Without credentials or rows, the map stays empty and no thread is
 * started here; RetryReceiver can start one later.
 */
package com.elvalio.itelmobiledialer.service;

import android.database.Cursor;
import android.os.AsyncTask;
import android.util.Log;

import com.elvalio.itelmobiledialer.database.DataHelper;
import com.elvalio.itelmobiledialer.database.FileRetryEntry;

import java.util.concurrent.ConcurrentHashMap;

final class RetryLoadTask extends AsyncTask {

    RetryLoadTask(final FileRetryManager fileretrymanager) {
        super();
        owner = fileretrymanager;
    }

    final FileRetryManager owner;

    @Override
    protected final Object doInBackground(Object[] params) {
        // The map is created before the credential check, so it is non-null after this task even
        // when no user is saved.
        FileRetryManager.retryEntries = new ConcurrentHashMap<>();
        if (owner.prefs.getString("username", "").length() > 0 && owner.prefs.getString("password", "").length() > 0) {

            Cursor resendCursor;
            resendCursor = DataHelper.getInstance(owner.context).getRetryEntries();

            if (resendCursor != null && resendCursor.moveToFirst() && resendCursor.getCount() > 0) {
                do {
                    FileRetryEntry retryLoader = new FileRetryEntry();
                    // messageType is the chat type. retryTimeGap is the gap and retryTime the due
                    // time, both in milliseconds.
                    retryLoader.callerId = resendCursor.getString(resendCursor.getColumnIndex("callerid"));
                    retryLoader.number = resendCursor.getString(resendCursor.getColumnIndex("number"));
                    retryLoader.messageType = resendCursor.getShort(resendCursor.getColumnIndex("message_type"));
                    retryLoader.retryTimeGap = resendCursor.getInt(resendCursor.getColumnIndex("retry_time_gap"));
                    retryLoader.retryTime = resendCursor.getLong(resendCursor.getColumnIndex("retry_time"));
                    // When several rows share a callerid, the last row read wins.
                    FileRetryManager.retryEntries.put(retryLoader.callerId, retryLoader);
                } while (resendCursor.moveToNext());

                Log.e("fileretry", "Creating at onCreatecount: " + resendCursor.getCount());
                FileRetryManager.recalculateRetryDelay();
                (owner.retryThread = new Thread(owner.retryRunnable)).start();
            }
            // The cursor is closed whether or not it had rows.
            if (resendCursor != null) {
                resendCursor.close();
            }
        }
        return null;
    }
}
