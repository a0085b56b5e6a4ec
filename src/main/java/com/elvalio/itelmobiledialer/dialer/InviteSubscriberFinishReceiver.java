/*
 * Finishes InviteSubscriberContactPickerActivity whenever a broadcast reaches this receiver; the
 * intent's action and extras are not examined, so registration alone decides which broadcasts
 * close it.
 */
package com.elvalio.itelmobiledialer.dialer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

final class InviteSubscriberFinishReceiver extends BroadcastReceiver {

    final InviteSubscriberContactPickerActivity activity;

    InviteSubscriberFinishReceiver(InviteSubscriberContactPickerActivity a) {
        activity = a;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        activity.finish();
    }

}
