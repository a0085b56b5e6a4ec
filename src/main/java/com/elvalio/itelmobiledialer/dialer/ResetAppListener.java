/*
 * Resets network state and restarts the app. It clears the operator-code-changed flag, deletes the
 * stored STUN info file, resets the SIP provider's STUN info, finishes the root activity and
 * schedules a new RootActivity launch through AlarmManager.
 */
package com.elvalio.itelmobiledialer.dialer;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.DialogInterface;
import android.content.Intent;

import com.elvalio.itelmobiledialer.signalling.SipProvider;

final class ResetAppListener implements DialogInterface.OnClickListener {
    final RootActivity activity;

    ResetAppListener(RootActivity rootActivity) {
        this.activity = rootActivity;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        Options.opCodeChanged = false;
        this.activity.deleteFile("STUN_INFO.txt");
        SipProvider.getStunInfo().reset();
        this.activity.finish();
        // The relaunch uses RTC, which is wall-clock time and does not wake a sleeping device, so
        // the restart waits until the device is awake.
        Intent intent = new Intent(this.activity, RootActivity.class);
        // FLAG_CANCEL_CURRENT replaces any earlier pending relaunch with the
        // same request code.
        PendingIntent pendingIntent = PendingIntent.getActivity(this.activity, 123456, intent, PendingIntent.FLAG_CANCEL_CURRENT);
        // Relaunch the app one second after it finishes
        ((AlarmManager) this.activity.getSystemService("alarm")).set(AlarmManager.RTC, System.currentTimeMillis() + 1000, pendingIntent);
        Options.opCodeChanged = false;
    }
}
