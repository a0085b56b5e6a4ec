/*
 * Marks the first history request as made, committing the flag synchronously, and then sends the
 * main history request for the root activity with no delay or debounce.
 */
package com.elvalio.itelmobiledialer.dialer;

import android.content.Context;

final class FirstRequestRunnable implements Runnable {
    final RootActivity activity;

    FirstRequestRunnable(RootActivity rootActivity) {
        this.activity = rootActivity;
    }

    @Override
    public final void run() {
        this.activity.getSharedPreferences("PBXDialer", Context.MODE_PRIVATE).edit().putBoolean("FIRST_REQUEST_MADE", true).commit();
        RootActivity.sendMainHistoryRequest(this.activity);
    }
}
