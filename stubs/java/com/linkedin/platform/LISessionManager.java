// Stand-in for the LinkedIn Mobile SDK's LISessionManager (not served): sign-in is not rebuilt, so
// every session is the device's local account and is authorised at once.
package com.linkedin.platform;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.linkedin.platform.listeners.AuthListener;
import com.linkedin.platform.utils.Scope;

/**
 * Holds the LinkedIn session of the app.
 */
public class LISessionManager {
    private static LISessionManager instance;

    private LISessionManager() {
    }

    public static synchronized LISessionManager getInstance(Context context) {
        if (instance == null) {
            instance = new LISessionManager();
        }
        return instance;
    }

    /** Signs in with the local account for the given scope and tells the listener. */
    public void init(Activity activity, Scope scope, AuthListener callback) {
        callback.onAuthSuccess();
    }

    /** No sign-in activity is started here, so there is no result to read. */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
