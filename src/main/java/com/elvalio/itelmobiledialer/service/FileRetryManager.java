/*
 * Keeps the pending file retries in a static map keyed by callerId. Three collaborators share it:
 * RetryLoadTask fills it from the database and starts the worker thread, RetryReceiver reacts to
 * FILE_RETRY_CHANGE_ACTION broadcasts, and RetryRunnable resends due entries. The map is created
 * only by RetryLoadTask, so loadRetryEntries must run before addRetryEntry or a broadcast touches
 * it. waitLock and waitingForEntries coordinate the worker's wait on an empty map, and retryDelay
 * sets its sleep between passes.
 */
package com.elvalio.itelmobiledialer.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.elvalio.itelmobiledialer.database.FileRetryEntry;

import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class FileRetryManager {

    /**
     * Null until RetryLoadTask runs; a ConcurrentHashMap lets the worker iterate while other
     * threads put and remove entries.
     */
    static ConcurrentHashMap<String, FileRetryEntry> retryEntries;
    Context context;
    Thread retryThread;
    ArrayList<Object> pendingKeys;
    ArrayList<Object> pendingValues;
    /**
     * Volatile so that the worker thread sees the false written by unregisterRetryReceiver.
     */
    volatile boolean running = true;
    SharedPreferences prefs;
    public FileRetryManager(Context context) {
        Log.v("retry file", "retryfile........");
        this.context = context;
        // RetryLoadTask reads the saved username and password from these preferences.
        prefs = context.getSharedPreferences("PBXDialer", Context.MODE_PRIVATE);
    }

    public final void loadRetryEntries() {
        new RetryLoadTask(this).execute();
    }

    /**
     * The single Runnable instance used whenever a worker thread is started.
     */
    Runnable retryRunnable = new RetryRunnable(this);

    public BroadcastReceiver retryReceiver = new RetryReceiver(this);

    public final void registerRetryReceiver() {
        LocalBroadcastManager.getInstance(context).registerReceiver(retryReceiver,
                new IntentFilter("FILE_RETRY_CHANGE_ACTION"));
    }

    public final void unregisterRetryReceiver() {
        LocalBroadcastManager.getInstance(context).unregisterReceiver(retryReceiver);
        // Stops the worker only after its current pass and sleep finish.
        running = false;
    }

    public static void addRetryEntry(FileRetryEntry retryLoader) {
        Log.v("BurnThread", "addBurnTimerEntry: " + retryLoader.retryTimeGap + " number: " + retryLoader.number);
        // A later entry with the same callerId replaces the earlier one.
        retryEntries.put(retryLoader.callerId, retryLoader);
    }

    final static Object waitLock = new Object();
    /**
     * Holds milliseconds, in the same unit as retryTimeGap, and is passed straight to
     * Thread.sleep; it is 0 when the map is empty or every gap is 0.
     */
    volatile static int retryDelay = 0;
    volatile static boolean waitingForEntries;

    // The delay is the greatest common divisor of all retry time gaps
    static void recalculateRetryDelay() {
        int divisor = 0;
        int dividend = 0;
        retryDelay = 0;
        // This is Euclid's algorithm folded over the entries. For gaps 6000 and 4000: the first
        // entry sets retryDelay to 6000. The second computes 6000 % 4000 = 2000 with retryDelay
        // 4000, then 4000 % 2000 = 0 with retryDelay 2000, and the zero remainder ends the loop at
        // 2000.
        for (Map.Entry<String, FileRetryEntry> entry : retryEntries.entrySet()) {
            int remainder = entry.getValue().retryTimeGap;
            do {
                if (retryDelay == 0 || remainder == 0) {
                    retryDelay += remainder;
                    break;
                } else {
                    divisor = remainder;
                    dividend = retryDelay;
                }
                remainder = dividend % divisor;
                retryDelay = divisor;
            } while (true);
        }

        Log.v("fileretry", "calculatefileretryThreadDelay: " + retryDelay);
    }

    public static void removeRetryEntriesFor(String userName) {
        // ConcurrentHashMap iteration tolerates removal during the loop. An entry with a null
        // number throws a NullPointerException here.
        for (Map.Entry<String, FileRetryEntry> entry : retryEntries.entrySet()) {
            if (entry.getValue().number.equals(userName)) {
                retryEntries.remove(entry.getKey());
            }
        }
    }

    public static void removeRetryEntry(String string) {
        retryEntries.remove(string);
    }
}
