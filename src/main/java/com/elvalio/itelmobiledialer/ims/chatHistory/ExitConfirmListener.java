/*
 * Confirms leaving the message screen. It sends a local "splash_intent" broadcast carrying an
 * "exit" extra and then finishes the activity. The broadcast is sent first, while the activity is
 * still alive.
 */
package com.elvalio.itelmobiledialer.ims.chatHistory;

import android.content.DialogInterface;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

final class ExitConfirmListener implements android.content.DialogInterface.OnClickListener {
    final MessageHistoriesHolderActivity activity;

    ExitConfirmListener(MessageHistoriesHolderActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        Intent receiverintent = new Intent("splash_intent");
        receiverintent.putExtra("exit", "");
        LocalBroadcastManager.getInstance(activity).sendBroadcast(receiverintent);
        activity.finish();
    }
}
