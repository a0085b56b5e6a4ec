// Stand-in for the Twitter Kit's TweetComposer (not served): the tweet is handed to the device as a
// plain ACTION_SEND text share.
package com.twitter.sdk.android.tweetcomposer;

import android.content.Context;
import android.content.Intent;

/**
 * Composes a tweet through whatever app on the device takes shared text.
 */
public class TweetComposer {

    /** Builds and shows the share. */
    public static class Builder {
        private final Context context;
        private String text = "";

        public Builder(Context context) {
            this.context = context;
        }

        public Builder text(String text) {
            this.text = text;
            return this;
        }

        public Intent createIntent() {
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("text/plain");
            intent.putExtra(Intent.EXTRA_TEXT, text);
            return intent;
        }

        public void show() {
            context.startActivity(createIntent());
        }
    }
}
