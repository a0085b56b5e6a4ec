/*
 * On confirmation, loads the messages for the activity's caller ids from the group or the
 * one-to-one message store and resends each of them to every chosen recipient. Text rows go
 * through forwardMessage, and file rows go through a file forward with a caption parsed from the
 * message content. The cursor is read once per recipient and then closed, and the activity
 * finishes after a count toast.
 */
package com.elvalio.itelmobiledialer.ims;

import android.content.DialogInterface;
import android.database.Cursor;
import android.text.TextUtils;

import com.elvalio.itelmobiledialer.data.AppDataCache;
import com.elvalio.itelmobiledialer.model.Contact;
import com.elvalio.itelmobiledialer.util.DialerUtils;
import com.elvalio.itelmobiledialer.util.ToastUtil;
import com.elvalio.itelmobiledialer.xdatabase.DatabaseManager;

import java.util.ArrayList;
import java.util.Arrays;

final class ForwardConfirmListener implements DialogInterface.OnClickListener {
    final ForwardMessageActivity activity;

    ForwardConfirmListener(ForwardMessageActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(final DialogInterface dialogInterface, final int which) {
        // Copies the caller id array into a mutable list for the query helpers.
        ArrayList<String> list = new ArrayList<>(Arrays.asList(activity.callerIds));
        Cursor cursor;

        if (activity.groupMode) {
            cursor = DatabaseManager.GroupMessageRepository.GroupMessageQueries.queryGroupMessagesForCallers(list);
        } else {
            cursor = DatabaseManager.MessageRepository.ConversationQueries.queryMessagesForCallers(list);
        }

        // The same cursor is rewound with moveToFirst for each recipient, so every recipient gets
        // every message in cursor order; a null or empty cursor sends nothing but still shows the
        // toast and finishes.
        for (Contact contact : activity.recipients) {
            if (cursor != null && cursor.moveToFirst() && cursor.getCount() > 0) {
                do {
                    String messageContent = cursor.getString(cursor.getColumnIndex("messagecontent"));
                    String filePath = cursor.getString(cursor.getColumnIndex("file_path"));
                    String longMessage = cursor.getString(cursor.getColumnIndex("long_message"));

                    // A row counts as text when it has no file path or when it carries a long
                    // message, even if a file path is also set.
                    if(TextUtils.isEmpty(filePath) || !TextUtils.isEmpty(longMessage)) {
                        // Numbers absent from numberMap are sent with the "outgoinggroupmessage"
                        // type, and numbers present are sent with "outgoingmessage".
                        if (!AppDataCache.numberMap.containsKey(contact.phoneNumber)) {
                            ForwardMessageActivity.forwardMessage(activity, "outgoinggroupmessage", contact.phoneNumber,
                                    messageContent, DialerUtils.getE2eSupport());
                        } else {
                            ForwardMessageActivity.forwardMessage(activity, "outgoingmessage", contact.phoneNumber,
                                    messageContent, DialerUtils.getE2eSupport());
                        }
                    } else {
                        String captionText = "";

                        // Caption example: "x:::::caption{{hi}},remoteCallID..." becomes
                        // "caption{{hi}},remoteCallID..." once the marker is cut, then the text
                        // before remoteCallID, "caption{{hi}},", is stripped to "hi"; without the
                        // marker the caption stays "".
                        if(messageContent.contains(":::::")) {
                            String filename = "";
                            String temp = messageContent.substring(messageContent.indexOf(":::::"));

                            temp = temp.replace(":::::", "");

                            if(temp.contains("remoteCallID")) {
                                filename = temp.substring(0, temp.indexOf("remoteCallID"));
                                filename = filename.replace("caption", "");
                                filename = filename.replace("{{", "");
                                filename = filename.replace("}},", "");

                                captionText = filename;
                            } else {
                                // Without remoteCallID, the send-file wrappers and closing braces
                                // are removed and what remains becomes the caption.
                                filename = temp.replace("sendFILE:{{{", "");
                                filename = filename.replace("senderSendFILESender:{{{", "");
                                filename = filename.replace("}}}", "");
                                captionText = filename;
                            }
                        }

                        // Uses the same numberMap split as above: absent numbers go through
                        // forwardFileMessage and present ones through forwardStoredFileMessage.
                        if(!AppDataCache.numberMap.containsKey(contact.phoneNumber)) {
                            ForwardMessageActivity.forwardFileMessage(activity, filePath, contact.phoneNumber, captionText);
                        } else {
                            ForwardMessageActivity.forwardStoredFileMessage(activity, filePath, contact.phoneNumber, captionText);
                        }
                    }
                } while (cursor.moveToNext());
            }
        }

        if (cursor != null) {
            cursor.close();
        }

        // The count shown is the number of recipients, not the number of messages sent.
        ToastUtil.show("Forwarded to " + activity.recipients.size() + " persons");
        dialogInterface.dismiss();
        activity.finish();
    }
}
