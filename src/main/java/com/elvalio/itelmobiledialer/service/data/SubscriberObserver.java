/*
 * Repeats SubscriberInfoLoader's reload of subscriber lookup keys when the URI it watches changes;
 * the service registers it on CONTACT_URI. It skips while subscriberLoading is set. It shares
 * lastSubscriberLoadTime with the loader, so a change within three seconds of either one's last
 * load is skipped.
 */
package com.elvalio.itelmobiledialer.service.data;

import android.database.ContentObserver;
import android.database.Cursor;
import android.os.Handler;

import com.elvalio.itelmobiledialer.data.AppDataCache;
import com.elvalio.itelmobiledialer.xdatabase.DatabaseManager;

final class SubscriberObserver extends ContentObserver {
    final CommonDataLoaderService service;

    SubscriberObserver(CommonDataLoaderService service) {
        // With no handler, onChange and the reload run on the thread that delivers the
        // notification.
        super((Handler)null);
        this.service = service;
    }

    @Override
    public final boolean deliverSelfNotifications() {
        // Changes written by this process also trigger the check.
        return true;
    }

    @Override
    public final void onChange(boolean selfChange) {
        try {
            super.onChange(selfChange);
            if (!this.service.subscriberLoading) {
                // A zero time means no load yet, so the first change passes; otherwise a change 2
                // 000 ms after a load is skipped.
                if (service.lastSubscriberLoadTime != 0L && System.currentTimeMillis() - this.service.lastSubscriberLoadTime < 3000L) {
                    this.service.log.info("loadSubscriberInfo returning");
                } else {
                    Cursor cursor = null;
                    try {
                        // Recorded before the query, so a failing query still starts the
                        // three-second window.
                        this.service.lastSubscriberLoadTime = System.currentTimeMillis();
                        this.service.log.info("loadSubscriberInfo");
                        // subscribers is emptied and left empty; only subscriberLookupKeys is
                        // refilled, with null keys stored as empty strings.
                        AppDataCache.subscribers.clear();
                        AppDataCache.subscriberLookupKeys.clear();
                        cursor = DatabaseManager.TopUpStore.TopUpCursors.queryTopUps();
                        if (cursor != null && cursor.moveToFirst()) {
                            do {
                                String lookupKey = cursor.getString(cursor.getColumnIndex("lookup_key"));
                                String number = cursor.getString(cursor.getColumnIndex("number"));
                                AppDataCache.subscriberLookupKeys.put(number, lookupKey != null ? lookupKey : "");
                            } while (cursor.moveToNext());
                        }
                    } catch (Exception e) {
                        service.log.error(e.getLocalizedMessage());
                        e.printStackTrace();
                    } finally {
                        if (cursor != null) {
                            cursor.close();
                        }
                    }
                }

            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
