/*
 * Handles the burn timer broadcast. It starts the burn thread the first time entries exist, or
 * wakes it from its empty-map wait. It then recomputes the delay and interrupts the thread so any
 * current sleep ends and the new delay applies.
 */
package com.elvalio.itelmobiledialer.service.burn;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

final class BurnTimerReceiver extends BroadcastReceiver {
    final BurnMessageHelper burnHelper;

    BurnTimerReceiver(BurnMessageHelper burnHelper) {
        super();
        this.burnHelper = burnHelper;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        Log.v("BurnThread", "onReceive");
        if (BurnMessageHelper.burnEntries.size() > 0) {
            if (burnHelper.burnThread == null) {
                Log.v("BurnThread", "Creating later");
                burnHelper.burnThread = new Thread(burnHelper.burnRunnable);
                burnHelper.burnThread.start();
            } else {
                synchronized (BurnMessageHelper.lock) {
                    if (BurnMessageHelper.waiting) {
                        Log.v("BurnThread", "Notifying");
                        BurnMessageHelper.waiting = false;
                        BurnMessageHelper.lock.notify();
                    }
                }
            }
        }
        // This runs after a new thread starts, so its first sleep may use the old delay, but the
        // interrupt below cuts that sleep short.
        BurnMessageHelper.calculateBurnThreadDelay();
        Thread burnThread = burnHelper.burnThread;
        if (burnThread != null) {
            burnThread.interrupt();
        }
    }
}
