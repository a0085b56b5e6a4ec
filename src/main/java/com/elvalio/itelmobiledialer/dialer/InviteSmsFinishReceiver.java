/*
 * Finishes InviteSMSContactPickerActivity on every broadcast it receives, without checking the
 * context or the intent's contents.
 */
package com.elvalio.itelmobiledialer.dialer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

final class InviteSmsFinishReceiver extends BroadcastReceiver {

    final InviteSMSContactPickerActivity activity;

    InviteSmsFinishReceiver(InviteSMSContactPickerActivity a) {
        activity = a;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        activity.finish();
    }

}
