/*
 * Runnable the service posts to its main handler to reload subscriber lookup keys from the top-up
 * store into AppDataCache. It sets subscriberLoading while it runs, so SubscriberObserver does not
 * reload at the same time.
 */
package com.elvalio.itelmobiledialer.service.data;

import android.database.Cursor;

import com.elvalio.itelmobiledialer.data.AppDataCache;
import com.elvalio.itelmobiledialer.xdatabase.DatabaseManager;

final class SubscriberInfoLoader implements Runnable {

    final CommonDataLoaderService service;

    SubscriberInfoLoader(CommonDataLoaderService service) {
        this.service = service;
    }

    @Override
    public final void run() {
        // Set before the time check, so even a skipped run holds the flag briefly.
        this.service.subscriberLoading = true;
        // skip reloads within three seconds of the last one
        if (service.lastSubscriberLoadTime != 0L
                && System.currentTimeMillis()
                - this.service.lastSubscriberLoadTime < 3000L) {
            this.service.log.info("loadSubscriberInfo returning");
        } else {
            try {
                // The time is recorded before querying, so a failed query still opens a new
                // window. With a load at 10 000 ms, runs up to 12 999 ms skip and a run at 13 000
                // ms reloads.
                this.service.lastSubscriberLoadTime = System
                        .currentTimeMillis();
                this.service.log.info("loadSubscriberInfo");
                // Both maps are emptied, but only subscriberLookupKeys is refilled here, number to
                // lookup key, with null keys stored as empty strings.
                AppDataCache.subscribers.clear();
                AppDataCache.subscriberLookupKeys.clear();
                Cursor cursor = DatabaseManager.TopUpStore.TopUpCursors.queryTopUps();
                try {
                    if (cursor != null && cursor.moveToFirst()) {
                        do {
                            String lookupKey = cursor.getString(cursor
                                    .getColumnIndex("lookup_key"));
                            String number = cursor.getString(cursor
                                    .getColumnIndex("number"));
                            AppDataCache.subscriberLookupKeys.put(number, lookupKey != null ? lookupKey : "");
                        } while (cursor.moveToNext());
                    }
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }
            } catch (Exception e) {
               service.log.error(e.getLocalizedMessage());
               e.printStackTrace();
            }
        }
        this.service.subscriberLoading = false;
    }
}
