/*
 * Runnable the service posts to its main handler to reload contact names, lookup keys and photo
 * URIs into AppDataCache, keyed by processed number, and to rebuild
 * DialerService.presenceContacts. It sets contactLoading while it runs, so ContactObserver skips
 * overlapping reloads.
 */
package com.elvalio.itelmobiledialer.service.data;

import android.database.Cursor;

import com.elvalio.itelmobiledialer.data.AppDataCache;
import com.elvalio.itelmobiledialer.service.DialerService;
import com.elvalio.itelmobiledialer.xdatabase.DatabaseManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

final class ContactInfoLoader implements Runnable {
    final CommonDataLoaderService service;

    ContactInfoLoader(CommonDataLoaderService service) {
        this.service = service;
    }

    @Override
    public final void run() {
        this.service.contactLoading = true;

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
                    // Null column values are stored as empty strings; a number that appears twice
                    // keeps the later row's values.
                    AppDataCache.contactPhotoUris.put(number, uri != null ? uri : "");
                    AppDataCache.contactLookupKeys.put(number, lookupKey != null ? lookupKey : "");
                    AppDataCache.contactNames.put(number, name != null ? name : "");
                    presence.put(number, new ArrayList<String>());
                } while (cursor.moveToNext());
            }
            if (cursor != null) {
                cursor.close();
            }
            // The new map replaces the old one whole, then notifyAll wakes any thread waiting on
            // contactsLock.
            DialerService.presenceContacts = presence;
            synchronized (DialerService.contactsLock) {
                DialerService.contactsLock.notifyAll();
            }

            // CONTACT_RELOADED is broadcast on the main thread 100 ms later.
            this.service.handler.postDelayed(new ContactReloadBroadcast(this.service), 100L);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Cleared after the catch, so an exception does not leave the flag set.
        this.service.contactLoading = false;
    }
}
