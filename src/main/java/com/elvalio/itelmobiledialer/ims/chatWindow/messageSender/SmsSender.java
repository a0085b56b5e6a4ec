/*
 * Hands text out for sending by broadcasting an intent, and sends files or one-off messages
 * through the MessageSender singleton. sendSMS packs the text, the recipient numbers and, for
 * groups, the group id into extras on a local broadcast intent. sendFile and
 * sendWithTemporarySettings first save the singleton's current settings. They then apply a
 * one-send builder, send, and apply the saved settings again, so these calls must run in that
 * order.
 */
package com.elvalio.itelmobiledialer.ims.chatWindow.messageSender;

import android.content.Intent;

import com.elvalio.itelmobiledialer.ims.chatWindow.group.GroupLookup;
import com.elvalio.itelmobiledialer.ims.chatWindow.group.Group;
import com.elvalio.itelmobiledialer.ims.chatWindow.helper.ChatHelperConstants;
import com.elvalio.itelmobiledialer.ims.cleaner.LocalBroadcaster;
import com.elvalio.itelmobiledialer.util.ToastUtil;
import com.elvalio.itelmobiledialer.util.ResourceHelper;
import com.elvalio.pbxdialer.R;

import java.io.UnsupportedEncodingException;

public final class SmsSender {

    public static void sendSMS(String text, String peer, boolean isGroup) {
        Intent intent = new Intent("com.elvalio.itelmobiledialer.dialerguiintent");
        try {
            if (!isGroup) {
                intent.putExtra("sendsms", true);
                byte[] bytes = text.getBytes("UTF-8");
                // The limit counts UTF-8 bytes, not characters. For example, 600 two-byte
                // characters make 1200 bytes, which is over 1000, so a toast is shown and no
                // broadcast goes out.
                if (bytes.length > 1000) {
                    ToastUtil.showToast(ResourceHelper.getString(R.string.text_length_is_too_big));
                    return;
                }

                intent.putExtra("compose", text);
                // The single recipient comes from ChatHelperConstants.peerNumber; the peer
                // argument is not read on this path.
                final String[] reciepents = new String[]{ChatHelperConstants.peerNumber};
                intent.putExtra("to1", reciepents);
            } else {
                intent.putExtra("sendsmsfromgroup", true);
                byte[] bytes = text.getBytes("UTF-8");
                if (bytes.length > 1000) {
                    ToastUtil.showToast(ResourceHelper.getString(R.string.text_length_is_too_big));
                    return;
                }

                intent.putExtra("compose", text);
                final Group group = GroupLookup.findGroup(peer);
                // The recipients are the group's other members' numbers, and group.id is added
                // under the groupid extra.
                final String[] reciepents = group.allOtherMembersNumberButMe;
                intent.putExtra("to1", reciepents);
                intent.putExtra("groupid", group.id);
            }
            LocalBroadcaster.send(intent);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends the file at path to destination (a number, or a group id when isGroup is set) with
     * settings made for this one send; the chat's own settings are put back afterwards.
     */
    public static void sendFile(String path, String destination, boolean isGroup, boolean isIMS) {
        // The settings are captured before any change so they can be reapplied after the send.
        final MessageSender.MessageRequestBuilder previous = MessageSender.getInstance().getCurrentSettings();
        final MessageSender.MessageRequestBuilder builder = MessageSender.getInstance()
                .newBuilder()
                .setIms(isIMS)
                .setGroup(isGroup)
                .setExt(false)
                .setDestination(destination);
        MessageSender.getInstance().applySettings(builder);
        MessageSender.getInstance().sendFile(path);
        // Reapplying the saved settings keeps later chat sends from using this one-off destination
        // or IMS and group flags.
        MessageSender.getInstance().applySettings(previous);
    }

    // Sends one message with temporary settings, then restores the previous settings.
    public static void sendWithTemporarySettings(String message, String number, boolean isSms, boolean isTemporary) {
        // The settings are saved before the temporary builder replaces them.
        final MessageSender.MessageRequestBuilder previous = MessageSender.getInstance().getCurrentSettings();
        final MessageSender.MessageRequestBuilder builder = MessageSender.getInstance()
                .newRequest()
                .setTemporary(isTemporary)
                .setSmsMode(isSms)
                .setDeliveryReport(false)
                .setNumber(number);
        MessageSender.getInstance().applySettings(builder);
        MessageSender.getInstance().sendMessage(message);
        // This restores the previous number, SMS mode and delivery-report setting for the chat's
        // later messages.
        MessageSender.getInstance().applySettings(previous);
    }
}
