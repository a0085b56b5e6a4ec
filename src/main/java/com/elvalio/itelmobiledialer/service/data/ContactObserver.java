/*
 * Repeats ContactInfoLoader's contact reload when the URI it watches changes; the service
 * registers it on subscriberUri. It skips the reload while contactLoading is set but never sets
 * the flag itself.
 */
package com.elvalio.itelmobiledialer.service.data;

import android.database.ContentObserver;
import android.database.Cursor;
import android.os.Handler;

import com.elvalio.itelmobiledialer.data.AppDataCache;
import com.elvalio.itelmobiledialer.service.DialerService;
import com.elvalio.itelmobiledialer.xdatabase.DatabaseManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

final class ContactObserver extends ContentObserver {
    final CommonDataLoaderService service;

    ContactObserver(CommonDataLoaderService service) {
        // With no handler, onChange and the reload below run on the thread that delivers the
        // notification, not on the main looper.
        super((Handler)null);
        this.service = service;
    }

    @Override
    public final boolean deliverSelfNotifications() {
        // Changes made by this process also trigger a reload.
        return true;
    }

    @Override
    public final void onChange(boolean selfChange) {
        try {
            super.onChange(selfChange);
            if (!this.service.contactLoading) {
                try {
                    this.service.log.info("loadContactInfo");
                    Cursor cursor = DatabaseManager.ContactStore.ContactQueries.queryContactByNumber("");
                    // the contacts' presence is subscribed: each number with its dialog list (none)
                    HashMap<String, List<String>> presence = new HashMap<String, List<String>>();
                    if (cursor != null && cursor.moveToFirst()) {
                        do {
                            String number = cursor.getString(cursor.getColumnIndex("processed_number"));
                            String name = cursor.getString(cursor.getColumnIndex("name"));
                            String lookupKey = cursor.getString(cursor.getColumnIndex("lookup_key"));
                            String uri = cursor.getString(cursor.getColumnIndex("photo_uri"));
                            // Null values become empty strings, and a repeated number keeps the
                            // last row's values.
                            AppDataCache.contactPhotoUris.put(number, uri != null ? uri : "");
                            AppDataCache.contactLookupKeys.put(number, lookupKey != null ? lookupKey : "");
                            AppDataCache.contactNames.put(number, name != null ? name : "");
                            presence.put(number, new ArrayList<String>());
                        } while (cursor.moveToNext());
                    }
                    if (cursor != null) {
                        cursor.close();
                    }
                    // Replaces the whole presence map before waking waiters on contactsLock.
                    DialerService.presenceContacts = presence;
                    synchronized (DialerService.contactsLock) {
                        DialerService.contactsLock.notifyAll();
                    }

                    // The CONTACT_RELOADED signal is posted to the service's main-thread handler
                    // with a 100 ms delay.
                    this.service.handler.postDelayed(new ContactReloadBroadcast(this.service), 100L);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
