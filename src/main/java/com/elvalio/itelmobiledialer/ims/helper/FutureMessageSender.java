package com.elvalio.itelmobiledialer.ims.helper;

import android.content.Context;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.elvalio.itelmobiledialer.ims.messaging.ImMessageSender;

/**
 * Sends a stored future (scheduled) message again: while its time lies ahead it is scheduled anew
 * through DialerService's "outgoingfuturemessage" / "outgoingfuturegroupmessage" command, once the
 * time has passed it goes out as an ordinary message.
 */
public final class FutureMessageSender {

    /**
     * The array layout is the one DialerCommandReceiver reads: recipient, text, scheduled time in
     * ms, e2e flag, send-timestamp flag.
     */
    public final void scheduleMessage(Context context, String content, String callerId, boolean isGroup,
                                      long scheduledTime, String friendNumber) {
        if (friendNumber == null || friendNumber.length() == 0 || content == null) {
            return;
        }
        Intent intent = new Intent(ImMessageSender.DIALER_COMMAND_ACTION);
        intent.putExtra(isGroup ? "outgoingfuturegroupmessage" : "outgoingfuturemessage",
                new String[]{friendNumber, content, String.valueOf(scheduledTime), "0", "0"});
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    public final void sendMessage(Context context, String content, String callerId, boolean isGroup,
                                  String friendNumber) {
        new ImMessageSender(context).sendMessage(friendNumber, content, callerId, isGroup, callerId);
    }
}
