/*
 * Sends an in-process broadcast on the dialer GUI action carrying a P2P status, its info text and
 * the call id under fixed extra keys.
 */
package com.elvalio.itelmobiledialer.util;

import android.content.Context;
import android.content.Intent;

public final class P2pInfoSender {
    public static void sendP2pInfo(Context context, String status, String callId, String p2pInfo) {
        Intent intent = new Intent("com.elvalio.itelmobiledialer.dialerguiintent");
        intent.putExtra("sendp2pinfo", status);
        intent.putExtra("p2p_info", p2pInfo);
        intent.putExtra("callid", callId);
        androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }
}
