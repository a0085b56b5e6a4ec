/*
 * Repeatedly broadcasts a local request for the full contact list until SignupManager reports the
 * list as in progress or ten attempts have been made.
 */
package com.elvalio.itelmobiledialer.dialer;

import android.content.Intent;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.elvalio.itelmobiledialer.service.SignupManager;

final class ContactRequestRunnable implements Runnable {
    final RootActivity activity;

    ContactRequestRunnable(RootActivity rootActivity) {
        this.activity = rootActivity;
    }

    @Override
    public final void run() {
        int retryCount = 0;
        // The flag is checked before each attempt; with the 2 s sleep, ten attempts block the
        // calling thread for about 20 s.
        while (!SignupManager.contactListInProgress && retryCount < 10) {
            Log.w("RootActivity", "Sending all contact request... retryCount: ".concat(String.valueOf(retryCount)));
            try {
                Intent intent = new Intent();
                intent.setAction("GET_CONTACT_LIST_ACTION");
                LocalBroadcastManager.getInstance(this.activity).sendBroadcast(intent);
                retryCount++;
                Thread.sleep(2000);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
