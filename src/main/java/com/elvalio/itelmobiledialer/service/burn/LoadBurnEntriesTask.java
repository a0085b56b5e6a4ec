package com.elvalio.itelmobiledialer.service.burn;

import android.database.Cursor;
import android.os.AsyncTask;
import android.util.Log;

import com.elvalio.itelmobiledialer.database.DataHelper;
import com.elvalio.itelmobiledialer.database.BurnEntry;

import java.util.concurrent.ConcurrentHashMap;

/**
 * Loads saved burn entries off the main thread. It builds a fresh burnEntries map and, only when
 * both the username and password preferences are non-empty, fills it from DataHelper's burn timer
 * rows keyed by callerid. If at least one row was read, it computes the delay and starts the burn
 * thread. pendingMessages is created on every run.
 */
final class LoadBurnEntriesTask extends AsyncTask {
    final BurnMessageHelper burnHelper;

    LoadBurnEntriesTask(BurnMessageHelper burnHelper) {
        super();
        this.burnHelper = burnHelper;
    }

    @Override
    protected final Object doInBackground(Object[] voids) {
        // A new map replaces the old one, so entries added through addEntry before this runs are
        // dropped.
        burnHelper.burnEntries = new ConcurrentHashMap<>();
        // With a missing username or password the map stays empty and no thread is started here;
        // BurnTimerReceiver starts one later.
        if (burnHelper.prefs.getString("username", "").length() > 0 &&
                burnHelper.prefs.getString("password", "").length() > 0) {
            Cursor cursor = DataHelper.getInstance(burnHelper.context).getBurnTimerEntries();
            // moveToFirst returning true already means the cursor has at least one row.
            if (cursor != null && cursor.moveToFirst() && cursor.getCount() > 0) {
                do {
                    BurnEntry entry = new BurnEntry();
                    entry.callerId = cursor.getString(cursor.getColumnIndex("callerid"));
                    entry.number = cursor.getString(cursor.getColumnIndex("number"));
                    entry.entryType = cursor.getInt(cursor.getColumnIndex("entry_type"));
                    entry.burnTime = cursor.getInt(cursor.getColumnIndex("burn_time"));
                    entry.timestamp = cursor.getLong(cursor.getColumnIndex("burn_entry_time"));
                    entry.timerIndex = cursor.getInt(cursor.getColumnIndex("burn_timer_index"));
                    // A repeated callerid overwrites the earlier row, so the last row read wins.
                    burnHelper.burnEntries.put(entry.callerId, entry);
                } while (cursor.moveToNext());
                Log.v("BurnThread", "Creating at onCreate");
                BurnMessageHelper.calculateBurnThreadDelay();
                burnHelper.burnThread = new Thread(burnHelper.burnRunnable);
                burnHelper.burnThread.start();
            }
            if (cursor != null) {
                cursor.close();
            }
        }
        burnHelper.pendingMessages = new ConcurrentHashMap<>();
        return null;
    }
}
