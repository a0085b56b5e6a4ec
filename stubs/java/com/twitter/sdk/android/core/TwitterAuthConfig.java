// Stand-in for the Twitter Kit's TwitterAuthConfig (not served): holds the app's consumer key and secret.
package com.twitter.sdk.android.core;

/**
 * The consumer key and secret that the app signs its Twitter requests with.
 */
public class TwitterAuthConfig {
    private final String consumerKey;
    private final String consumerSecret;

    public TwitterAuthConfig(String consumerKey, String consumerSecret) {
        this.consumerKey = consumerKey;
        this.consumerSecret = consumerSecret;
    }
}
