// Stand-in for the Twitter Kit's Twitter entry point (not served): keeps the config it is started with.
package com.twitter.sdk.android.core;

/**
 * Process-wide Twitter kit state; sharing here goes through the device's own apps.
 */
public class Twitter {
    private static TwitterConfig config;

    public static void initialize(TwitterConfig twitterConfig) {
        config = twitterConfig;
    }
}
