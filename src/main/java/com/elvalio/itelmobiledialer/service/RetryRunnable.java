/*
 * Runs as the retry worker until owner.running is false. It waits on waitLock while the map is
 * empty. It then checks every entry, and for each one whose retryTime has passed it calls
 * RetryScheduler.resend as single or group chat by messageType and removes the entry. It then
 * sleeps retryDelay milliseconds. Interrupts from RetryReceiver are caught and only start the next
 * pass sooner.
 */
package com.elvalio.itelmobiledialer.service;

import android.util.Log;

import com.elvalio.itelmobiledialer.database.DataHelper;
import com.elvalio.itelmobiledialer.database.FileRetryEntry;
import com.elvalio.itelmobiledialer.ims.scheduling.RetryScheduler;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map.Entry;

final class RetryRunnable implements Runnable {

    final FileRetryManager owner;

    RetryRunnable(FileRetryManager fileRetryManager) {
        owner = fileRetryManager;
    }

    public final void run() {
        Object itterator;
        String number;
        owner.pendingKeys =
                new ArrayList<Object>();
        owner.pendingValues =
                new ArrayList<Object>();
        //// Iterate over retryEntries and resend the entries that are due
        while (owner.running) {
            Log.e("fileretry", "Running");

            //// We wait for retry entries whenever it is empty
            while (FileRetryManager.retryEntries.size() == 0) {
                synchronized (FileRetryManager.waitLock) {
                    try {
                        Log.v("fileretry", "Waiting");
                        // Set under the lock so that RetryReceiver notifies only while this thread
                        // is actually waiting.
                        FileRetryManager.waitingForEntries = true;
                        FileRetryManager.waitLock.wait();
                    } catch (InterruptedException ex) {
                        ex.printStackTrace();
                    }
                }
                Log.e("fileretry", "Waiting finished");
            }

            itterator = FileRetryManager.retryEntries.entrySet().iterator();

            Object mapentry;
            do {
                if (!((Iterator) itterator).hasNext())
                    break;
                mapentry = ((Iterator) itterator).next();
                owner.pendingKeys.clear();
                owner.pendingValues.clear();
                // The map key, which is the entry's callerId, is passed as resend's third
                // argument, and the entry's number as its last argument.
                number = (String) ((Entry) mapentry).getKey();
                String myMsId = "";
                myMsId = ((FileRetryEntry) ((Entry) mapentry).getValue()).number;

                // retryTime holds the due time in epoch milliseconds.
                if (System.currentTimeMillis() >= ((FileRetryEntry) ((Entry) mapentry).getValue()).retryTime) {

                    // messageType 0 is resent as single chat and 1 as group chat. Entries with any
                    // other type stay in the map and are checked again on every pass.
                    if (((FileRetryEntry) ((Entry) mapentry).getValue()).messageType == 0) {
                        Log.e("fileretry", "single chat retry");
                        new RetryScheduler();
                        RetryScheduler.resend(owner.context, DataHelper.getInstance(owner.context), number, false, myMsId);
                        // Each entry is resent once and then dropped; removing it through the map
                        // during iteration is allowed by ConcurrentHashMap.
                        FileRetryManager.retryEntries.remove(number);

                    } else if (((FileRetryEntry) ((Entry) mapentry).getValue()).messageType == 1) {
                        Log.e("fileretry", "group chat retry");
                        new RetryScheduler();
                        RetryScheduler.resend(owner.context, DataHelper.getInstance(owner.context), number, true, myMsId);
                        FileRetryManager.retryEntries.remove(number);

                    }

                }

            } while (true);
            Log.e("BurnThread", "Thread flag: " + Boolean.valueOf(owner.running) + " WAKEUP_THREAD_DELAY: " + FileRetryManager.retryDelay);
            try {
                // Sleeping the GCD of all gaps means every entry's gap is a whole number of
                // passes. With a delay of 0, the next pass begins at once.
                Thread.sleep(FileRetryManager.retryDelay + 0);
            } catch (InterruptedException ex) {
                ex.printStackTrace();
            }
        }
        // Reached only after running becomes false and the current pass and sleep have finished.
        Log.v("BurnThread", "Thread terminated");
    }
}
