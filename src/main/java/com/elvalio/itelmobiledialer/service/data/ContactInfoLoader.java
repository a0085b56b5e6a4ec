package com.elvalio.itelmobiledialer.service.data;

import android.database.Cursor;

import com.elvalio.itelmobiledialer.data.AppDataCache;
import com.elvalio.itelmobiledialer.xdatabase.DatabaseManager;

/**
 * Fills contact names, lookup keys and photo URIs keyed by processed number. Entries are added or
 * overwritten, never cleared.
 */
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
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    String number = cursor.getString(cursor.getColumnIndex("processed_number"));
                    String name = cursor.getString(cursor.getColumnIndex("name"));
                    String lookupKey = cursor.getString(cursor.getColumnIndex("lookup_key"));
                    String uri = cursor.getString(cursor.getColumnIndex("photo_uri"));
                    // Null columns are stored as "" so lookups never return null for a loaded
                    // number.
                    AppDataCache.contactPhotoUris.put(number, uri != null ? uri : "");
                    AppDataCache.contactLookupKeys.put(number, lookupKey != null ? lookupKey : "");
                    AppDataCache.contactNames.put(number, name != null ? name : "");
                } while (cursor.moveToNext());
            }

            // Runs on the same handler after this run ends, and only when the load didn't throw.
            this.service.handler.postDelayed(new ContactReloadBroadcast(this.service), 100L);
        } catch (Exception e) {
            e.printStackTrace();
        }

        this.service.contactLoading = false;
    }
}
