/*
 * Background service that keeps a local broadcast receiver registered from creation to
 * destruction. The receiver reads the shared syncing flag and starts contact-save work. The
 * service cannot be bound and asks to be restarted if it is killed.
 */
package com.elvalio.itelmobiledialer.service.contactmanager;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.IBinder;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

public class ContactManagerService extends Service {
    SharedPreferences preferences = null;
    BroadcastReceiver contactsReceiver = new ReloadContactsReceiver(this);
    /**
     * SaveContactsTask sets this while a save runs. It is volatile because worker threads write it
     * and the receiver reads it.
     */
    volatile boolean syncing = false;

    @Override
    public void onCreate() {
        super.onCreate();
        Log.d("ContactManagerService", "onCreate()");

        preferences = getSharedPreferences("PBXDialer", Context.MODE_PRIVATE);
        LocalBroadcastManager.getInstance(this).registerReceiver(contactsReceiver, new IntentFilter("reload_contacts_action"));

        syncing = false;
    }

    @Override
    public void onDestroy() {
        Log.d("ContactManagerService", "onDestroy()");
        // Pairs with the registration in onCreate, so the receiver does not outlive the service.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(contactsReceiver);
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.d("ContactManagerService", "onStartCommand()");
        // START_STICKY asks the system to recreate the service after it is killed.
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
