package com.elvalio.itelmobiledialer.data;

import android.database.Cursor;

import com.elvalio.itelmobiledialer.database.DataHelper;
import com.elvalio.itelmobiledialer.util.AppContextHolder;

/**
 * Presence of a contact as stored in the contacts table (presencestate 1 online, 2 busy, 3 away,
 * anything else offline).
 */
public final class SubscriberStatusProvider {
    public enum PresenceStatus {
        Online, Busy, Away, Offline
    }

    private SubscriberStatusProvider() {
    }

    public static PresenceStatus getPresenceStatus(String number) {
        int state = 4;
        Cursor cursor = DataHelper.getInstance(AppContextHolder.getInstance().getContext()).getPresenceNote(number);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                state = cursor.getInt(cursor.getColumnIndex("presencestate"));
            }
            cursor.close();
        }
        switch (state) {
            case 1:
                return PresenceStatus.Online;
            case 2:
                return PresenceStatus.Busy;
            case 3:
                return PresenceStatus.Away;
            default:
                return PresenceStatus.Offline;
        }
    }

    public static PresenceStatus getStatus(String number) {
        return getPresenceStatus(number);
    }
}
