/*
 * Turns a reload_contacts local broadcast into a SaveContactsTask on a new thread. This happens
 * only when contacts permission is granted, no save is running and the current time is later than
 * the stored last-save time.
 */
package com.elvalio.itelmobiledialer.service.contactmanager;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.elvalio.itelmobiledialer.data.DialerPrefs;
import com.elvalio.itelmobiledialer.permissions.PermissionActivityHelper;
import com.elvalio.itelmobiledialer.util.AppContextHolder;

/**
 * BroadcastReceiver that handles the "reload_contacts_action" broadcast
 * by spawning a {@link SaveContactsTask} to sync contacts to the phone's address book.
 */
final class ReloadContactsReceiver extends BroadcastReceiver {
    /** Owning service instance. */
    final ContactManagerService service;

    ReloadContactsReceiver(ContactManagerService owner) {
        this.service = owner;
    }

    @Override
    public final void onReceive(Context parent, Intent intent) {
        if (PermissionActivityHelper.ContactsPermission.getInstance(AppContextHolder.getInstance().getContext()).isGranted() == false) {
            return;
        }

        Bundle appData = intent.getExtras();

        if (appData != null && appData.containsKey("reload_contacts") == true) {
            Log.d("ContactManagerService", "RELOAD_CONTACTS");

            // Null when the extra is not a string array. A null or empty array makes the task save
            // without removing stale contacts.
            String[] contactNames = appData.getStringArray("reload_contacts");

            long lastSavedTime = DialerPrefs.getLong("LAST_LOCAL_CONTACT_SAVE_TIME");
            long currTime = System.currentTimeMillis();

            // The difference is positive unless the stored time is now or later, for example after
            // the clock is set back. The syncing check stops a second save from starting while one
            // runs.
            if (service.syncing == false && (currTime - lastSavedTime > 0)) {
                SaveContactsTask newTask = new SaveContactsTask(this, contactNames);
                new Thread(newTask).start();
            }
        }
    }
}
