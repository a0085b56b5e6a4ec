/*
 * Reloads the local contact table from the phone's contacts provider. On creation it watches the
 * phone and contacts URIs through ContactChangeObserver and schedules a first load, and
 * onStartCommand schedules another when the intent carries a reload_contacts extra. Each load runs
 * LoadContactsTask on its own thread, guarded by the shared loading flag, which the task sets and
 * clears. When the app's task is removed, an alarm starts the service again.
 */
package com.elvalio.itelmobiledialer.service.contactmanager;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.database.ContentObserver;
import android.os.Handler;
import android.os.IBinder;
import android.os.SystemClock;
import android.provider.ContactsContract;
import android.util.Log;

import com.elvalio.itelmobiledialer.util.ToastUtil;

public class ContactManagerServiceForMobile extends Service {

    private Handler handler;
    /**
     * Shared with the observer and the runnables. It is volatile because worker threads write it
     * and the main thread reads it.
     */
    volatile boolean loading = false;
    long lastChangeTime = Long.MIN_VALUE;

    private final ContentObserver contentObserver = new ContactChangeObserver(this);

    @Override
    public void onCreate() {
        super.onCreate();
        Log.d("ContactManagerService", "onCreate()");

        handler = new Handler();
        // The true flag also reports changes to URIs below each base URI.
        getContentResolver().registerContentObserver(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, true, contentObserver);
        getContentResolver().registerContentObserver(ContactsContract.Contacts.CONTENT_URI, true, contentObserver);

        // The first load is posted 100 ms after creation, and the runnable then starts the worker
        // thread.
        handler.postDelayed(new StartLoadRunnable(this), 100);
    }

    @Override
    public void onDestroy() {
        ToastUtil.d("ContactManagerService destroyed");
        Log.d("ContactManagerService", "onDestroy()");
        getContentResolver().unregisterContentObserver(contentObserver);

        Intent restartService = new Intent(getApplicationContext(), this.getClass());
        restartService.setPackage(getPackageName());

        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.d("ContactManagerService", "onStartCommand()");
        if (intent != null && intent.getExtras() != null && intent.getExtras().containsKey("reload_contacts")
            && loading == false) {
            Log.d("ContactManagerService", "loading data from onStartCommand()");
            // The runnable checks loading again after the 1 s delay, since a load may have started
            // meanwhile.
            handler.postDelayed(new DelayedLoadRunnable(this), 1000);
        }
        return START_STICKY;
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        Log.d("ContactManagerService", "onTaskRemoved()");
        Intent restartService = new Intent(getApplicationContext(), this.getClass());
        restartService.setPackage(getPackageName());

        PendingIntent restartServicePI = PendingIntent.getService(getApplicationContext(), 1, restartService, PendingIntent.FLAG_ONE_SHOT);
        AlarmManager alarmService = (AlarmManager) getApplicationContext().getSystemService(ALARM_SERVICE);
        // Fires 100 ms later on the elapsed-time clock, and the one-shot PendingIntent starts this
        // service again.
        alarmService.set(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime() + 100, restartServicePI);

        super.onTaskRemoved(rootIntent);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
