package com.elvalio.itelmobiledialer.util;

import android.content.Context;
import android.content.Intent;

public final class DialerBroadcaster {
    /**
     * Null until init runs.
     */
    private static androidx.localbroadcastmanager.content.LocalBroadcastManager broadcastManager;

    /**
     * Call this before using any other DialerBroadcaster method.
     *
     * @param context A context used to obtain the broadcast manager.
     */
    public static void init(Context context) {
        broadcastManager = androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(context);
    }

    public static void sendDialerBroadcast(String extraKey) {
        Intent intent = new Intent("com.elvalio.itelmobiledialer.dialerguiintent");
        intent.putExtra(extraKey, new String[0]);
        // Calling this before init throws NullPointerException. Only the extra key carries
        // meaning; the value is always an empty array.
        broadcastManager.sendBroadcast(intent);
    }
}
