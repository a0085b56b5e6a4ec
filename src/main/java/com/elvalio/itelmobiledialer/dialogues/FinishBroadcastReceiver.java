/*
 * Broadcast receiver that finishes the CallFinishedDialogLowBalance when an intent carries any of
 * five call-related extra keys, whatever their values.
 */
package com.elvalio.itelmobiledialer.dialogues;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

final class FinishBroadcastReceiver extends BroadcastReceiver {
    
    final CallFinishedDialogLowBalance balance;

    FinishBroadcastReceiver(final CallFinishedDialogLowBalance balance) {
        this.balance = balance;
    }

    public final void onReceive(final Context context, final Intent intent) {
        try {
            Bundle extras = intent.getExtras();
            // An intent without extras is ignored; only key presence is checked, and since every
            // matching key leads to finish, their order does not change the outcome.
            if (extras == null) {
                return;
            }
            if (extras.containsKey("startcall")) {
                balance.finish();
                return;
            }
            if (extras.containsKey("startvideocall")) {
                this.balance.finish();
                return;
            }
            if (extras.containsKey("startvoipcalltonumber")) {
                this.balance.finish();
                return;
            }
            if (extras.containsKey("callivr")) {
                this.balance.finish();
                return;
            }
            if (extras.containsKey("Close_call_dailogs")) {
                this.balance.finish();
            }
            return;
        } catch (final Exception e) {
            e.printStackTrace();
            return;
        }
    }
}
