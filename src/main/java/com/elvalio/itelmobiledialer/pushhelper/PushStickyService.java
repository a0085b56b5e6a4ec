/*
 * Background service that asks the system to keep it running. onStartCommand returns START_STICKY,
 * and both onStartCommand and onDestroy arm a 15-minute wakeup alarm that starts the service
 * again. The last arming time is kept in the "PBXDialer" preferences under key_alarm_time and read
 * back to decide whether to arm again. onTaskRemoved sets a flag in those preferences and arms a
 * 30-second alarm with the same request code.
 */
package com.elvalio.itelmobiledialer.pushhelper;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.os.SystemClock;
import android.util.Log;

public class PushStickyService extends Service {
	
	@Override
	public IBinder onBind(Intent intent) {
		// Returning null means clients cannot bind, so the service runs only as a started service.
		return null;
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		
		scheduleRestartAlarm();
		return START_STICKY;
	}
	
	private void scheduleRestartAlarm() {
		long nextUpdateTimeMills = System.currentTimeMillis();
		// With no stored value the default is the current time, so the check below passes on the
		// first run.
		long MS = getSharedPreferences("PBXDialer", Context.MODE_PRIVATE).getLong("key_alarm_time", nextUpdateTimeMills);
		// The alarm is armed only when the stored time is not later than now. For example, stored
		// 1000 and now 1500 arms the alarm and stores 1500.
		if (nextUpdateTimeMills >= MS) {
			// Request code 1001 with the same component yields the same PendingIntent as in
			// onTaskRemoved, so setting the alarm replaces any earlier one. FLAG_ONE_SHOT lets the
			// intent be sent once.
			PendingIntent pendingIntent = PendingIntent.getService(getApplicationContext(), 1001, new Intent(getApplicationContext(), PushStickyService.class), PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);
			AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
			// ELAPSED_REALTIME_WAKEUP counts from boot and wakes the device; 15 * 60 * 1000 is
			// 900000 ms.
			alarmManager.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + 15 * 60 * 1000, pendingIntent);
			getSharedPreferences("PBXDialer", Context.MODE_PRIVATE).edit().putLong("key_alarm_time", nextUpdateTimeMills).apply();
		} else {
			Log.e("alarm", " time not expired yet");
		}
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		Log.e("push", " on create  called");
	}
	
	@Override
	public void onDestroy() {
		Log.e("push", " on destroy command  called");
		scheduleRestartAlarm();
		super.onDestroy();
	}
	
	@Override
	public void onTaskRemoved(Intent rootIntent) {
		super.onTaskRemoved(rootIntent);
		Log.e("push", " on task removed  called");
		// commit writes synchronously, so the flag is stored before the process can be killed
		// after the task is removed.
		getSharedPreferences("PBXDialer", Context.MODE_PRIVATE).edit().putInt("key_protected_apps_flag", 100).commit();
		
		PendingIntent pendingIntent = PendingIntent.getService(getApplicationContext(), 1001, new Intent(getApplicationContext(), PushStickyService.class), PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);
		
		AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
		// 30 * 1000 is 30000 ms, a quicker restart than the 15 minutes used in
		// scheduleRestartAlarm.
		alarmManager.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + 30 * 1000, pendingIntent);
	}
	
	@Override
	public void onTrimMemory(int level) {
		super.onTrimMemory(level);
		Log.e("push", " on trim memory  called");
	}
	
}
