// Stand-in for Crashlytics (not served): crash reporting is not rebuilt; this kit reports nothing.
package com.crashlytics.android;

import io.fabric.sdk.android.Kit;

/**
 * The crash-reporting kit handed to Fabric.with.
 */
public class Crashlytics extends Kit {
    /** Nothing is reported, so the user details are dropped. */
    public static void setUserName(String name) {
    }

    public static void setUserIdentifier(String identifier) {
    }

    public static void setUserEmail(String email) {
    }

    public static void setString(String key, String value) {
    }
}
