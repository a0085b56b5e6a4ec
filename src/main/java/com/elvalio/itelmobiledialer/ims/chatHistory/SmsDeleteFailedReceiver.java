/*
 * Shows the SMS delete failure alert over the message activity when a broadcast with
 * "NATIVE_SMS_DELETE_FAILED_ACTION" arrives. Any other action is ignored.
 */
package com.elvalio.itelmobiledialer.ims.chatHistory;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.elvalio.itelmobiledialer.util.DialogHelper;

final class SmsDeleteFailedReceiver extends BroadcastReceiver {
    final MessageHistoriesHolderActivity activity;

    SmsDeleteFailedReceiver(MessageHistoriesHolderActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        if ("NATIVE_SMS_DELETE_FAILED_ACTION".equals(intent.getAction())) {
            new DialogHelper(activity).showSmsDeleteFailedAlert();
        }
    }
}
