/*
 * Turns call requests into local broadcasts. initialize stores the LocalBroadcastManager and maps
 * each RequestType to an extra key, and sendRequest puts the data under that key on an intent with
 * one fixed action. initialize must run first, since sendRequest reads both static fields.
 */
package com.elvalio.itelmobiledialer.wrappres;

import android.content.Context;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.util.HashMap;

public final class IntentUtil {
    //broadcast manager to send internal messages
    private static LocalBroadcastManager broadcastManager;
    enum RequestType {
        AUDIO_CALL,
        VIDEO_CALL,
        PAID_CALL
    }
    private static HashMap<RequestType,String> extraKeys;
    public static void initialize(Context context) {
        broadcastManager = LocalBroadcastManager.getInstance(context);

        extraKeys = new HashMap<>(RequestType.values().length);
        extraKeys.put(RequestType.AUDIO_CALL,"startcall");
        extraKeys.put(RequestType.VIDEO_CALL,"startvideocall");
        extraKeys.put(RequestType.PAID_CALL,"startpaidcall");
    }

    /**
     * For example AUDIO_CALL with "123" sends the extra startcall=123.
     */
    static void sendRequest(RequestType requestType,String data) {
        String requestKey = extraKeys.get(requestType);
        Intent intent = new Intent("com.elvalio.itelmobiledialer.dialerguiintent");
        intent.putExtra(requestKey,data);
        broadcastManager.sendBroadcast(intent);
    }
}
