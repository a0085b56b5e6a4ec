package com.elvalio.itelmobiledialer.data;

import android.content.Context;
import android.database.Cursor;

import com.elvalio.itelmobiledialer.database.DataHelper;
import com.elvalio.itelmobiledialer.util.AppContextHolder;

/**
 * The service's view of the user's stored settings, kept in the same "PBXDialer" preferences as
 * DialerPrefs: the offline-mode switch, the last balance the switch reported, and whether file
 * retries from an earlier run are still waiting in the database.
 */
public final class UserPreferences {

    private UserPreferences() {
    }

    /** True while the user works offline; the service then does not register with the switch. */
    public static boolean isOfflineMode() {
        return DialerPrefs.getBoolean("offline_mode", false);
    }

    /** Keeps the balance text last reported by the switch. */
    public static void setBalance(String balance) {
        DialerPrefs.putString("balance", balance);
    }

    /** True when table_file_retry holds at least one entry. */
    public static boolean hasPendingRetries() {
        Context context = AppContextHolder.getInstance().getContext();
        if (context == null) {
            return false;
        }
        Cursor cursor = DataHelper.getInstance(context).getRetryEntries();
        if (cursor == null) {
            return false;
        }
        try {
            return cursor.getCount() > 0;
        } finally {
            cursor.close();
        }
    }
}
