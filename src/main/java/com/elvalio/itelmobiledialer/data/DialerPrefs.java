/*
 * Static wrapper over the app's private preferences file for settings outside the user session.
 * init must run before any other method, because every accessor dereferences the field it sets.
 * Writes go through apply, so a later read in the same process sees them at once while the disk
 * write happens in the background.
 */
package com.elvalio.itelmobiledialer.data;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Non-session SharedPreferences wrapper.
 *
 * Uses the same SharedPreferences file ("PBXDialer") as UserSession.
 */
public final class DialerPrefs {

    private static SharedPreferences prefs;

    public static void init(Context context) {
        prefs = context.getSharedPreferences("PBXDialer", Context.MODE_PRIVATE);
    }

    public static void putString(String key, String value) {
        prefs.edit().putString(key, value).apply();
    }

    public static void putBoolean(String key, boolean value) {
        prefs.edit().putBoolean(key, value).apply();
    }

    /**
     * Stores -1 rather than removing the key. UserSession.getCountryCode treats -1 as "not yet
     * computed", so resetting that key makes it derive the code from the username again.
     */
    public static void resetInt(String key) {
        prefs.edit().putInt(key, -1).apply();
    }

    public static void putLong(String key, long value) {
        prefs.edit().putLong(key, value).apply();
    }

    public static boolean getBoolean(String key, boolean defValue) {
        return prefs.getBoolean(key, defValue);
    }

    public static String getString(String key, String defValue) {
        return prefs.getString(key, defValue);
    }

    public static int getInt(String key, int defValue) {
        return prefs.getInt(key, defValue);
    }

    /**
     * A key that was never written reads as 0.
     */
    public static long getLong(String key) {
        return prefs.getLong(key, 0);
    }
}
