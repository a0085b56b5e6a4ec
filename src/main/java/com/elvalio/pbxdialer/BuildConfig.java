package com.elvalio.pbxdialer;

/**
 * Build constants that the Android Gradle plugin would generate; aapt makes none, so they stand here.
 */
public final class BuildConfig {
    public static final String APPLICATION_ID = "com.elvalio.pbxdialer";
}
