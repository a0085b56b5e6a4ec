package com.elvalio.itelmobiledialer.ims.chatWindow.messageSender;

import android.content.Intent;
import android.text.TextUtils;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.elvalio.itelmobiledialer.ims.chatWindow.ChatMessage;
import com.elvalio.itelmobiledialer.ims.chatWindow.group.GroupLookup;
import com.elvalio.itelmobiledialer.ims.chatWindow.interfaces.TextInsertListener;
import com.elvalio.itelmobiledialer.util.AppContextHolder;
import com.elvalio.itelmobiledialer.util.ResourceHelper;
import com.elvalio.itelmobiledialer.util.ToastUtil;
import com.elvalio.pbxdialer.R;

import java.util.Date;
import java.util.Random;

/**
 * Sends what the chat window produces (text, quotes, edits, files, locations, typing, scheduled
 * messages, delete requests) to the open chat, as command broadcasts that DialerService carries out.
 * The destination and the kind of chat come from the current MessageRequestBuilder, which the chat
 * window sets when it opens; a sender may swap in another builder for one send and put the old one
 * back.
 */
public final class MessageSender implements TextInsertListener {
    private static MessageSender instance;
    private MessageRequestBuilder builder = new MessageRequestBuilder();
    private TextView input;

    public static synchronized MessageSender getInstance() {
        if (instance == null) {
            instance = new MessageSender();
        }
        return instance;
    }

    /** The settings the next send uses. */
    public static MessageRequestBuilder getRequestBuilder() {
        return getInstance().builder;
    }

    static void showError(MessageSender sender, String message) {
        ToastUtil.showError(message);
    }

    public MessageRequestBuilder newBuilder() {
        return new MessageRequestBuilder();
    }

    public MessageRequestBuilder newRequest() {
        return new MessageRequestBuilder();
    }

    public MessageRequestBuilder getBuilder() {
        return builder;
    }

    public MessageRequestBuilder getCurrentSettings() {
        return builder;
    }

    public void setBuilder(MessageRequestBuilder builder) {
        this.builder = builder;
    }

    public void applySettings(MessageRequestBuilder builder) {
        this.builder = builder;
    }

    /** The field whose text a scheduled message takes; the chat window hands in its input. */
    public void setInput(TextView input) {
        this.input = input;
    }

    /** A location tag or other ready-made text is sent as it is. */
    @Override
    public void insertText(String text) {
        sendMessage(text);
    }

    public void sendText(String text) {
        sendMessage(text);
    }

    /** Plain text to the current chat: SMS chats send an SMS, others an IM. Blank text is dropped. */
    public void sendMessage(String text) {
        builder.sendText(text);
    }

    /** Sends the current position as a location tag once storage access is granted. */
    public void sendLocation() {
        new StoragePermissionTask(this).run();
    }

    public void sendTypingIndicator() {
        if (TextUtils.isEmpty(builder.destination)) {
            return;
        }
        Intent intent = new Intent(COMMAND_ACTION);
        intent.putExtra("typing", builder.destination);
        intent.putExtra("isGroup", builder.group);
        intent.putExtra("e2e", builder.ext ? 1 : 0);
        send(intent);
    }

    /** A reply quoting the message quotedId: the text goes out with the quoted message's id. */
    public void sendQuote(String quotedId, String text) {
        if (TextUtils.isEmpty(text) || TextUtils.isEmpty(quotedId) || TextUtils.isEmpty(builder.destination)) {
            return;
        }
        Intent intent = new Intent(COMMAND_ACTION);
        String[] info = {builder.destination, text, builder.group ? "1" : "0", quotedId};
        intent.putExtra(builder.group ? "outgoinggroupmessagequote" : "outgoingmessagequote", info);
        send(intent);
    }

    /** Sends the new text of an earlier message; its edit count goes up by one. */
    public void sendEdit(ChatMessage message, String text) {
        sendEditRequest(message, text, message.editCount + 1);
    }

    /** Deletes the message for everyone: an edit request with edit count -1. */
    public void sendDeleteRequest(ChatMessage message) {
        sendEditRequest(message, message.content == null ? "" : message.content, -1);
    }

    private void sendEditRequest(ChatMessage message, String text, int editCount) {
        String to = TextUtils.isEmpty(builder.destination) ? message.number : builder.destination;
        if (TextUtils.isEmpty(to)) {
            return;
        }
        Intent intent = new Intent(COMMAND_ACTION);
        if (builder.smsMode) {
            // A server-routed SMS is edited or cancelled on the SMS server by its request id.
            if (editCount < 0) {
                intent.putExtra("deletefuturesms", message.messageId);
            } else {
                intent.putExtra("editfuturesms", new String[]{to, text, message.messageId, String.valueOf(message.displayTime),
                        String.valueOf(message.messageTime), String.valueOf(editCount)});
                intent.putExtra("groupid", builder.group ? builder.destination : null);
            }
            send(intent);
            return;
        }
        if (message.displayTime > 0L) {
            // A scheduled message is edited as one: it keeps its send time.
            intent.putExtra(builder.group ? "editfuturegroupmessage" : "editfuturemessage", new String[]{to, text, message.messageId,
                    String.valueOf(message.displayTime), String.valueOf(message.messageTime), String.valueOf(editCount), builder.ext ? "1" : "0"});
            send(intent);
            return;
        }
        String[] info = {to, text, message.messageId, String.valueOf(editCount),
                String.valueOf(message.messageTime), builder.ext ? "1" : "0"};
        intent.putExtra(builder.group ? "editgroupmessage" : "editmessage", info);
        send(intent);
    }

    public void sendFile(String path) {
        builder.sendFile(path, "");
    }

    public void sendAudio(String path) {
        builder.sendFile(path, "");
    }

    public void sendFileWithCaption(String path, String caption) {
        builder.uploadFile(path, caption, 0L);
    }

    public void sendMediaWithCaption(String path, String caption) {
        builder.uploadFile(path, caption, 0L);
    }

    public void scheduleFile(String path, long time, boolean sendTime) {
        builder.uploadFile(path, "", time);
    }

    public void scheduleFileWithCaption(String path, String caption, long time, boolean sendTime) {
        builder.uploadFile(path, caption, time);
    }

    /** Schedules the typed text for date; showTime asks the peer to see the original send time. */
    public void scheduleMessage(String chatId, Date date, boolean showTime) {
        schedule(chatId, date, showTime);
    }

    /** A smoke chat schedules the typed text the same way, without the original send time. */
    public void scheduleSmokeMessage(String chatId, Date date) {
        schedule(chatId, date, false);
    }

    private void schedule(String chatId, Date date, boolean showTime) {
        if (scheduleText(chatId, input == null ? "" : input.getText().toString().trim(), date, showTime)) {
            input.setText(null);
        }
    }

    /** Schedules text for date in the chat chatId; blank text is refused with an error (false). */
    public boolean scheduleText(String chatId, String text, Date date, boolean showTime) {
        if (TextUtils.isEmpty(text)) {
            showError(this, ResourceHelper.getString(R.string.please_write_message));
            return false;
        }
        Intent intent = new Intent(COMMAND_ACTION);
        if (builder.smsMode) {
            intent.putExtra("sendfuturesms", true);
            // an SMS group's text goes to its other members, as SmsSender sends it, kept under the group
            intent.putExtra("to1", builder.group ? GroupLookup.findGroup(chatId).allOtherMembersNumberButMe : new String[]{chatId});
            intent.putExtra("groupid", builder.group ? chatId : null);
            intent.putExtra("compose", text);
            intent.putExtra("future_time_diff", date.getTime() - System.currentTimeMillis());
        } else {
            String[] info = {chatId, text, String.valueOf(date.getTime()), builder.ext ? "1" : "0", showTime ? "1" : "0"};
            intent.putExtra(builder.group ? "outgoingfuturegroupmessage" : "outgoingfuturemessage", info);
        }
        send(intent);
        return true;
    }

    static final String COMMAND_ACTION = "com.elvalio.itelmobiledialer.dialerguiintent";

    static void send(Intent intent) {
        LocalBroadcastManager.getInstance(AppContextHolder.getInstance().getContext()).sendBroadcast(intent);
    }

    /**
     * Where and how a message goes: destination (number or group id), group, IM or SMS, secret
     * (end-to-end) chat. The setters return the builder so calls chain.
     */
    public static final class MessageRequestBuilder {
        String destination;
        boolean group;
        boolean smsMode;
        boolean ext;
        boolean temporary;
        boolean deliveryReport = true;

        public MessageRequestBuilder setDestination(String destination) {
            this.destination = destination;
            return this;
        }

        public MessageRequestBuilder setNumber(String number) {
            return setDestination(number);
        }

        public MessageRequestBuilder setGroup(boolean group) {
            this.group = group;
            return this;
        }

        public MessageRequestBuilder setIms(boolean ims) {
            this.smsMode = !ims;
            return this;
        }

        public MessageRequestBuilder setSmsMode(boolean sms) {
            this.smsMode = sms;
            return this;
        }

        /** Secret chat: the message goes end-to-end encrypted. */
        public MessageRequestBuilder setExt(boolean ext) {
            this.ext = ext;
            return this;
        }

        public MessageRequestBuilder setTemporary(boolean temporary) {
            this.temporary = temporary;
            return this;
        }

        public MessageRequestBuilder setDeliveryReport(boolean deliveryReport) {
            this.deliveryReport = deliveryReport;
            return this;
        }

        void sendText(String text) {
            if (TextUtils.isEmpty(text) || text.trim().length() == 0 || TextUtils.isEmpty(destination)) {
                return;
            }
            if (smsMode) {
                SmsSender.sendSMS(text, destination, group);
                return;
            }
            Intent intent = new Intent(COMMAND_ACTION);
            String[] info = {destination, text, "1", ext ? "1" : "0"};
            intent.putExtra(group ? "outgoinggroupmessage" : "outgoingmessage", info);
            send(intent);
        }

        /** Sends the message again to its own chat: the file when it has one, else its text. */
        public void resend(ChatMessage message) {
            if (!TextUtils.isEmpty(message.filePath) && new java.io.File(message.filePath).exists()) {
                uploadFile(message.filePath, "", 0L);
            } else {
                sendText(message.content);
            }
        }

        /** Sends the file again; fileId names the copy the server already holds. */
        public void sendFile(String path, String fileId) {
            if (TextUtils.isEmpty(path) || TextUtils.isEmpty(destination)) {
                return;
            }
            if (TextUtils.isEmpty(fileId)) {
                uploadFile(path, "", 0L);
                return;
            }
            Intent intent = new Intent(COMMAND_ACTION);
            intent.putExtra("outgoingfile", new String[]{destination, path + ":::::" + fileId});
            send(intent);
        }

        /** HTTP upload of a file with its caption; time above 0 schedules it for that time. */
        void uploadFile(String path, String caption, long time) {
            if (TextUtils.isEmpty(path) || TextUtils.isEmpty(destination)) {
                return;
            }
            String callId = destination.replaceAll("\\W", "") + System.currentTimeMillis() + new Random().nextInt(100000);
            Intent intent = new Intent(COMMAND_ACTION);
            intent.putExtra("fileupload", new String[]{group ? "" : destination, group ? destination : "",
                    TextUtils.isEmpty(caption) ? path : path + ":::::" + caption, callId,
                    time > 0 ? String.valueOf(time) : ""});
            send(intent);
        }
    }
}
