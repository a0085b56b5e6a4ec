/*
 * Restarts the app when the user confirms the language-change dialog. It schedules RootActivity to
 * launch through an alarm and then ends the process.
 */
package com.elvalio.itelmobiledialer.dialer;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

final class LanguageRestartClickListener implements DialogInterface.OnClickListener {
    final SettingsLanguageSelectedListener owner;

    LanguageRestartClickListener(SettingsLanguageSelectedListener owner) {
        this.owner = owner;
    }

    @Override
    public final void onClick(DialogInterface arg0, int arg1) {
        Intent mStartActivity = new Intent(owner.activity, RootActivity.class);
        int mPendingIntentId = 123456;
        // FLAG_CANCEL_CURRENT cancels any earlier pending intent with the same request code, so
        // repeated taps leave only one scheduled launch.
        PendingIntent mPendingIntent = PendingIntent
                .getActivity(owner.activity, mPendingIntentId, mStartActivity, PendingIntent.FLAG_CANCEL_CURRENT);
        // Relaunch the app shortly after the process is killed
        AlarmManager mgr = (AlarmManager) owner.activity.getSystemService(Context.ALARM_SERVICE);
        // The alarm fires 100 ms from now on the RTC clock, which does not wake a sleeping device.
        mgr.set(AlarmManager.RTC, System.currentTimeMillis() + 100, mPendingIntent);
        // exit(0) ends the process at once, so the scheduled alarm is what brings the app back.
        System.exit(0);
    }
}
