/*
 * Broadcast receiver that forwards screen changes to the service. Screen on cancels the service's
 * pending alarm when an alarm manager exists and then calls onScreenOnResume; screen off calls
 * onScreenOff.
 */
package com.elvalio.itelmobiledialer.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

final class ScreenStateReceiver extends BroadcastReceiver {
    final DialerService service;

    ScreenStateReceiver(DialerService dialerService) {
        super();
        service = dialerService;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        // Any other action is ignored; a null action would throw NullPointerException here.
        if (intent.getAction().equals("android.intent.action.SCREEN_ON")) {
            Log.d("DialerService", "Screen is ON: android.intent.action.SCREEN_ON");
            if (service.alarmManager != null) {
                service.alarmManager.cancel(service.pendingIntent);
            }
            service.onScreenOnResume();
            return;
        } else if (intent.getAction().equals("android.intent.action.SCREEN_OFF")) {
            Log.d("DialerService", "Screen is OFF: android.intent.action.SCREEN_OFF");
            service.onScreenOff();
        }
    }
}
