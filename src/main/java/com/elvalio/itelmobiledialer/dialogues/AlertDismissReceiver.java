/*
 * Finishes the AlertDialogActivity it was built with on any broadcast it receives, logging at
 * error level first; the intent's action and extras are never read.
 */
package com.elvalio.itelmobiledialer.dialogues;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

final class AlertDismissReceiver extends BroadcastReceiver {

    final AlertDialogActivity activity;

    AlertDismissReceiver(final AlertDialogActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        Log.e(" called", " pop up called");
        activity.finish();
    }
}
