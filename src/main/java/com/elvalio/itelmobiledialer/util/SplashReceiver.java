package com.elvalio.itelmobiledialer.util;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receiver for "splash_intent" local broadcasts: an "exit" extra closes the activity it belongs
 * to, so the whole app's screens close when the user exits.
 */
public class SplashReceiver extends BroadcastReceiver {
    private final Activity activity;

    public SplashReceiver(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.hasExtra("exit")) {
            activity.finish();
        }
    }
}
