/*
 * Stores the LocalBroadcastManager obtained from the context that DatabaseManager.initialize
 * passes in.
 */
package com.elvalio.itelmobiledialer.xdatabase;

import android.content.Context;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

public final class BroadcastHelper {
    private static LocalBroadcastManager broadcastManager;

    public static void initialize(Context context) {
        broadcastManager = LocalBroadcastManager.getInstance(context);
    }
}
