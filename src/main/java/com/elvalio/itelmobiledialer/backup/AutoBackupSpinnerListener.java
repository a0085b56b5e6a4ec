/*
 * Stores the chosen frequency position in the activity's preferences and turns it into an alarm
 * for the backup service intent that the activity built. Positions 0, 1 and 2 set an inexact
 * repeating RTC_WAKEUP alarm that first fires now and then repeats every 1, 7 or 30 days. Position
 * 4 cancels the alarm. Any other position, such as the default 3, is only stored and leaves the
 * current alarm as it is.
 */
package com.elvalio.itelmobiledialer.backup;

import android.app.AlarmManager;
import android.content.Context;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;

final class AutoBackupSpinnerListener implements AdapterView.OnItemSelectedListener {

    final ChatBackupSettingsActivity activity;
    boolean initialized;

    AutoBackupSpinnerListener(ChatBackupSettingsActivity activity){
        this.activity = activity;
        initialized = false;
    }

    @Override
    public final void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
        // Saved before any alarm call, so the activity restores this position the next time it is
        // created.
        activity.preferences.edit().putInt("AUTO_BACKUP_SELECTION_POSITION", position).apply();
        if (position == 0) {//Daily
            AlarmManager am = (AlarmManager)activity.getSystemService(Context.ALARM_SERVICE);
            am.setInexactRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis(), DateUtils.DAY_IN_MILLIS, activity.backupAlarmIntent);
            Log.d("BackupGooGleDrive", "Daily Backup set");
        }
        if (position == 1) {//Weekly
            AlarmManager am = (AlarmManager)activity.getSystemService(Context.ALARM_SERVICE);
            am.setInexactRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis(), DateUtils.DAY_IN_MILLIS * 7, activity.backupAlarmIntent);

            Log.d("BackupGooGleDrive", "Weekly Backup set");
        }
        if(position == 2) { //Monthly
            AlarmManager am = (AlarmManager)activity.getSystemService(Context.ALARM_SERVICE);
            // DAY_IN_MILLIS is a long, so 30 days gives 2,592,000,000 ms without int overflow;
            // this is a fixed 30 days, not a calendar month.
            long monthlyMilis = DateUtils.DAY_IN_MILLIS * 30;
            am.setInexactRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis(), monthlyMilis , activity.backupAlarmIntent);
            Log.d("BackupGooGleDrive", "Monthly Backup set");
        }
        if(position == 4) {
            AlarmManager am = (AlarmManager)activity.getSystemService(Context.ALARM_SERVICE);
            // Cancel matches alarms by the same PendingIntent, so it stops whichever of the three
            // schedules was set.
            am.cancel(activity.backupAlarmIntent);
        }
    }

    @Override
    public final void onNothingSelected(AdapterView<?> adapterView) {
    }
}
