// Stand-in for the Twitter Kit's TwitterConfig (not served): the settings Twitter.initialize takes.
package com.twitter.sdk.android.core;

import android.content.Context;

/**
 * Application context and auth settings for the Twitter kit.
 */
public class TwitterConfig {
    final Context context;
    final TwitterAuthConfig authConfig;

    TwitterConfig(Context context, TwitterAuthConfig authConfig) {
        this.context = context;
        this.authConfig = authConfig;
    }

    /** Collects the settings. */
    public static class Builder {
        private final Context context;
        private TwitterAuthConfig authConfig;

        public Builder(Context context) {
            this.context = context.getApplicationContext();
        }

        public Builder twitterAuthConfig(TwitterAuthConfig authConfig) {
            this.authConfig = authConfig;
            return this;
        }

        public TwitterConfig build() {
            return new TwitterConfig(context, authConfig);
        }
    }
}
