package com.elvalio.itelmobiledialer.ims.messaging;

import android.content.Context;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

/**
 * Sends a stored instant message again. The message goes to DialerService as the same
 * "outgoingmessage" / "outgoinggroupmessage" command the chat screens broadcast, so the service's
 * burn and registration handling apply to it.
 */
public final class ImMessageSender {
    public static final String DIALER_COMMAND_ACTION = "com.elvalio.itelmobiledialer.dialerguiintent";

    private final Context context;

    public ImMessageSender(Context context) {
        this.context = context;
    }

    /**
     * The array layout is the one DialerCommandReceiver reads: recipient, text, "1", e2e flag. The
     * resent message is plain (e2e 0). Empty recipients or text send nothing.
     */
    public final void sendMessage(String friendNumber, String content, String callerId, boolean isGroup,
                                  String originalCallerId) {
        if (friendNumber == null || friendNumber.length() == 0 || content == null || content.length() == 0) {
            return;
        }
        Intent intent = new Intent(DIALER_COMMAND_ACTION);
        intent.putExtra(isGroup ? "outgoinggroupmessage" : "outgoingmessage",
                new String[]{friendNumber, content, "1", "0"});
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }
}
