package com.elvalio.itelmobiledialer.util;

import android.content.Context;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

/**
 * Sends app-wide load signals as local broadcasts with action "com.elvalio.itelmobiledialer.signal";
 * the signal type's name is the extra key receivers test for. init must run before broadcast.
 */
public final class SignalBroadcaster {
    public static final String ACTION = "com.elvalio.itelmobiledialer.signal";

    public enum SignalType {
        CONTACT_LOADED,
        CONTACT_LOADED_IN_COMMON_DATA,
        CONTACT_RELOADED,
        CALL_LOG_LOADED,
        SMS_LOADED,
        GROUP_PROFILE_PICTURE_DOWNLOAD_FINISHED
    }

    private static LocalBroadcastManager manager;

    private SignalBroadcaster() {
    }

    public static void init(Context context) {
        manager = LocalBroadcastManager.getInstance(context);
    }

    public static void broadcast(SignalType type) {
        Intent intent = new Intent(ACTION);
        intent.putExtra(type.toString(), true);
        manager.sendBroadcast(intent);
    }
}
