/*
 * Runs the delayed first history request that FirstRequestReceiver schedules. The flag is written
 * with commit, which is synchronous, so later broadcasts see it set and stop scheduling.
 */
package com.elvalio.itelmobiledialer.dialer;

import android.content.Context;

final class FirstRequestDelayedTask implements Runnable {
    final FirstRequestReceiver receiver;

    FirstRequestDelayedTask(FirstRequestReceiver firstRequestReceiver) {
        this.receiver = firstRequestReceiver;
    }

    @Override
    public final void run() {
        this.receiver.activity.getSharedPreferences("PBXDialer", Context.MODE_PRIVATE).edit().putBoolean("FIRST_REQUEST_MADE", true).commit();
        RootActivity.sendMainHistoryRequest(this.receiver.activity);
    }
}
