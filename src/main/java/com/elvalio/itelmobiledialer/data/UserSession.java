/*
 * Static typed access to the user's account data in the shared preferences file, plus one value
 * kept only in memory. init must run first: apart from isInitialized, isLoggedIn and the
 * phone-number methods, every accessor dereferences the preferences field that init sets. Country
 * code and domain are derived from the stored username on first read and then cached back into
 * preferences. Reads and writes share the helpers below, so all string keys default to the given
 * value and all long keys default to 0.
 */
package com.elvalio.itelmobiledialer.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.elvalio.itelmobiledialer.util.ResourceHelper;
import com.elvalio.itelmobiledialer.util.DialerUtils;
import com.elvalio.pbxdialer.R;

/**
 * Typed SharedPreferences wrapper for the user's session/account data.
 */
public final class UserSession {

    private static SharedPreferences prefs;
    /**
     * Set to true by init and never cleared; isLoggedIn checks it so it can answer before init
     * without touching the null preferences field.
     */
    private static boolean initialized;

    /**
     * Held in memory only and never persisted, so it is lost when the process dies. Its empty
     * start value lets getNumericPhoneNumber return "" before any set call.
     */
    private static String phoneNumber = "";

    public static boolean isInitialized() {
        return initialized;
    }

    public static void init(Context context) {
        // The same file name DialerPrefs opens, so both classes read and write one shared set of
        // keys.
        String prefsName = "PBXDialer";
        prefs = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        initialized = true;
    }

    /**
     * Check if the user is currently logged in (has stored credentials).
     */
    public static boolean isLoggedIn() {
        // Both username and password must be non-empty, and this returns false before init without
        // reading preferences.
        return initialized && !readString("username", "").equals("") && !readString("password", "").equals("");
    }

    // --- Low-level private helpers ---

    private static String readString(String key, String defValue) {
        return prefs.getString(key, defValue);
    }

    private static long readLong(String key) {
        return prefs.getLong(key, 0);
    }

    private static void writeString(String key, String value) {
        prefs.edit().putString(key, value).apply();
    }

    private static void writeLong(String key, long value) {
        prefs.edit().putLong(key, value).apply();
    }

    // === Account identity ===

    public static String getUsername() {
        return readString("username", "");
    }

    public static String getFullName() {
        return readString("FULL_NAME", "");
    }

    public static void setFullName(String fullName) {
        writeString("FULL_NAME", fullName);
    }

    // === Country code (computed lazily) ===

    public static int getCountryCode() {
        int code = prefs.getInt("user_country_code", -1);
        // -1 marks "not computed"; the first call derives the code from the username and stores
        // it, so later calls only read preferences.
        if (code == -1) {
            code = DialerUtils.getCountryCode(readString("username", ""));
            prefs.edit().putInt("user_country_code", code).apply();
        }
        return code;
    }

    // === Email ===

    public static void setEmailAddress(String email) {
        writeString("emailaddress", email);
    }

    public static String getEmailAddress() {
        return readString("emailaddress", "");
    }

    // === Other phone numbers ===

    public static void setOtherPhoneNumbers(String json) {
        writeString("other_phone_numbers", json);
    }

    public static String getOtherPhoneNumbers() {
        return readString("other_phone_numbers", "");
    }

    // === Authentication credentials ===

    public static String getPassword() {
        return readString("password", "");
    }

    public static String getDomain() {
        String domain = readString("domain", "");
        // An empty stored domain triggers extraction from the username. The result is cached only
        // when non-empty, so a username yielding no domain is re-parsed on every call.
        if (TextUtils.isEmpty(domain)) {
            domain = DialerUtils.extractDomain(readString("username", ""));
            if (!TextUtils.isEmpty(domain)) {
                writeString("domain", domain);
            }
        }
        return domain;
    }

    // === Designation / API ===

    public static String getDesignationApi() {
        return readString("DESIGNATION_API", "available");
    }

    public static void setDesignationApi(String value) {
        writeString("DESIGNATION_API", value);
    }

    // === Phone number ===

    public static void setPhoneNumber(String phoneNumber) {
        UserSession.phoneNumber = phoneNumber;
    }

    public static String getPhoneNumber() {
        return phoneNumber;
    }

    public static String getNumericPhoneNumber() {
        // Keeps only digits and dots, e.g. "+1 (555) 0100" becomes "15550100".
        return phoneNumber.replaceAll("[^\\d.]", "");
    }

    // === Profile ===

    public static boolean isNameInitialMale() {
        // The default is the male initial string itself, so a missing NAME_INITIAL key counts as
        // male.
        return readString("NAME_INITIAL", ResourceHelper.getString(R.string.name_initial_male)).equals(ResourceHelper.getString(R.string.name_initial_male));
    }

    // === Time adjustment ===

    public static void setTimeAdjustment(long value) {
        writeLong("time_adjustment", value);
    }

    public static long getTimeAdjustment() {
        return readLong("time_adjustment");
    }

    // === Sync ===

    public static void setLastSyncTime(long value) {
        writeLong("LAST_SYNC_TIME", value);
    }

    public static long getLastSyncTime() {
        return readLong("LAST_SYNC_TIME");
    }

    // === Subscribe state ===

    public static void setReadyToSendSubscribe(boolean ready) {
        prefs.edit().putBoolean("READY_TO_SEND_SUBSCRIBE", ready).apply();
    }

    public static boolean isReadyToSendSubscribe() {
        return prefs.getBoolean("READY_TO_SEND_SUBSCRIBE", false);
    }
}
