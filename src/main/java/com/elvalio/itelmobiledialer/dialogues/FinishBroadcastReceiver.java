package com.elvalio.itelmobiledialer.dialogues;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

final class FinishBroadcastReceiver extends BroadcastReceiver {
    
    final CallFinishedDialogLowBalance balance;

    FinishBroadcastReceiver(final CallFinishedDialogLowBalance paramcallFinishedDialog) {
        this.balance = paramcallFinishedDialog;
    }

    /**
     * Closes the dialog when any of the listed extras is present; only the key is checked, and its
     * value is ignored.
     */
    public final void onReceive(final Context context, final Intent intent) {
        try {
            Bundle localBundle = intent.getExtras();
            // A broadcast with no extras is ignored.
            if (localBundle == null) {
                return;
            }
            if (localBundle.containsKey("startcall")) {
                balance.finish();
                return;
            }
            if (localBundle.containsKey("startvideocall")) {
                this.balance.finish();
                return;
            }
            if (localBundle.containsKey("startvoipcalltonumber")) {
                this.balance.finish();
                return;
            }
            if (localBundle.containsKey("callivr")) {
                this.balance.finish();
                return;
            }
            if (localBundle.containsKey("Close_call_dailogs")) {
                this.balance.finish();
            }
            return;
        } catch (final Exception localException) {
            localException.printStackTrace();
            return;
        }
    }
}
