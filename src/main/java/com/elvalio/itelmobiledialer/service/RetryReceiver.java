/*
 * Handles a FILE_RETRY_CHANGE_ACTION broadcast. When the map holds exactly one entry, it starts
 * the worker if none exists, or otherwise wakes the worker if it is waiting. It then recomputes
 * the delay and interrupts the worker to cut its current sleep short.
 */
package com.elvalio.itelmobiledialer.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

final class RetryReceiver extends BroadcastReceiver {

    final FileRetryManager owner;

    RetryReceiver(FileRetryManager fileRetryManager) {
        super();
        owner = fileRetryManager;
    }

    public final void onReceive(Context context, Intent intent) {
        Log.v("BurnThread", "onReceive");
        if (FileRetryManager.retryEntries.size() == 1) {
            if (owner.retryThread == null) {
                Log.v("BurnThread", "Creating later");
                (owner.retryThread = new Thread(owner.retryRunnable)).start();
            } else {
                synchronized (FileRetryManager.waitLock) {
                    // Checked under waitLock, the lock the worker holds while setting the flag and
                    // waiting, so notify is sent only when a waiter exists.
                    if (FileRetryManager.waitingForEntries) {
                        Log.v("BurnThread", "Notifying");
                        FileRetryManager.waitingForEntries = false;
                        FileRetryManager.waitLock.notify();
                    }
                }
            }
        }

        FileRetryManager.recalculateRetryDelay();
        // The interrupt makes the worker's sleep throw, so the new delay takes effect on the next
        // pass; an interrupt during wait is caught in the same way.
        if (owner.retryThread != null)
            owner.retryThread.interrupt();
    }
}
