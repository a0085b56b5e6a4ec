/*
 * Watches contact changes for ContactManagerServiceForMobile. When no load is running, it records
 * the change time, marks the service as loading and starts a LoadContactsTask on a new thread.
 */
package com.elvalio.itelmobiledialer.service.contactmanager;

import android.database.ContentObserver;
import android.util.Log;

final class ContactChangeObserver extends ContentObserver {
    final ContactManagerServiceForMobile service;

    ContactChangeObserver(ContactManagerServiceForMobile owner) {
        super(null);
        this.service = owner;
    }

    @Override
    public final void onChange(boolean selfChange) {
        Log.i("ContactManagerService", "in on change");
        super.onChange(selfChange);

        if (service.loading == false) {
            service.lastChangeTime = System.currentTimeMillis();

            if (service.loading == false) {
                // Set before the thread starts, so notifications that arrive meanwhile skip the
                // load.
                service.loading = true;
                new Thread(new LoadContactsTask(service)).start();
            }
        }
    }

    @Override
    public final boolean deliverSelfNotifications() {
        return true;
    }
}
