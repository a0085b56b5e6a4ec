package com.elvalio.itelmobiledialer.ims.cleaner;

import android.content.Context;
import android.content.Intent;

import androidx.annotation.NonNull;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

/**
 * Static holder for the local broadcast manager; init must run before send, since manager stays
 * null until then.
 */
public final class LocalBroadcaster {
    private static LocalBroadcastManager manager;

    /**
     * Initialize the broadcaster from a context.
     * @param c Context used to obtain the local broadcast manager
     */
    public static void init(@NonNull Context c) {
        manager = LocalBroadcastManager.getInstance(c);
    }

    /**
     * Send an intent to broadcast locally
     * @param i Intent to broadcast locally
     */
    public static void send(@NonNull Intent i) {
        manager.sendBroadcast(i);
    }
}
