package com.elvalio.itelmobiledialer.ims.chatWindow;

import android.database.Cursor;
import android.graphics.Bitmap;
import android.text.TextUtils;

import com.elvalio.itelmobiledialer.ims.mimeType.MimeType;

import java.io.File;
import java.util.HashMap;

/**
 * One row of the chat screen, read from a messages or group_messages row (or the union that
 * names the text "content"). The constructor reads the cursor's current row and leaves it there.
 * messagetype 1 and 4 mark incoming rows, 0, 3 and 5 outgoing or system ones; state follows
 * direction (1 incoming: a tap on a location request opens its allow/deny dialog).
 */
public final class ChatMessage {

    /**
     * Per-message values the views work out once (contact names, thumbnails) keyed by call id;
     * emptied when the chat's cursor changes.
     */
    public static final class MessageCache {
        private static final HashMap<String, Object> values = new HashMap<>();

        public static synchronized void clear() {
            values.clear();
        }
    }

    public int id;
    public String messageId;
    public String key;
    public String highlightKey;
    public String address;
    public String number;
    public String groupId;
    public String content;
    public String caption = "";
    public String filePath;
    public String thumbnailPath;
    public long fileSize;
    public MimeType mimeType;
    public MimeType contentType;
    public int direction;
    public int messageType;
    public int type;
    public int status;
    public int statusCode;
    public int deliveryStatus;
    public int state;
    public int editCount;
    public long burnTime;
    public long timestamp;
    public long messageTime;
    public long eventTime;
    public long displayTime;
    public boolean largeText;
    public boolean showDate;
    public boolean isFirstInSequence = true;
    public String quotedMessageId;
    public String quotedContent;
    public String quotedSender;
    public String quotedFilePath;
    public MimeType quotedMimeType;
    public Bitmap thumbnail;
    public String cachedName;
    public String cachedNumber;

    public ChatMessage(Cursor cursor) {
        id = getInt(cursor, "_id");
        messageId = getString(cursor, "callerid");
        key = messageId;
        highlightKey = messageId;
        address = messageId;
        number = getString(cursor, "number");
        groupId = getString(cursor, "groupid");
        content = getString(cursor, "messagecontent");
        if (content == null) {
            content = getString(cursor, "content");
        }
        if (content == null) {
            content = "";
        }
        filePath = getString(cursor, "file_path");
        thumbnailPath = filePath;
        if (!TextUtils.isEmpty(filePath)) {
            fileSize = new File(filePath).length();
        }
        mimeType = toMimeType(getString(cursor, "mime_type"));
        contentType = mimeType;
        messageType = getInt(cursor, "messagetype");
        type = messageType;
        status = messageType;
        direction = messageType == 1 || messageType == 4 ? 1 : 0;
        state = direction;
        deliveryStatus = getInt(cursor, "deliverystatus");
        statusCode = deliveryStatus;
        editCount = getInt(cursor, "editcount");
        try {
            String burn = getString(cursor, "burn_time");
            burnTime = TextUtils.isEmpty(burn) ? 0L : Long.parseLong(burn.trim());
        } catch (NumberFormatException e) {
            burnTime = 0L;
        }
        timestamp = getLong(cursor, "date");
        messageTime = timestamp;
        eventTime = timestamp;
        displayTime = getLong(cursor, "futuresendtime");
        String longMessage = getString(cursor, "long_message");
        largeText = !TextUtils.isEmpty(longMessage) && !"null".equals(longMessage);
        quotedMessageId = getString(cursor, "qcid");
        quotedContent = getString(cursor, "quote_preview_content");
        quotedSender = getString(cursor, "quote_from_user");
        quotedFilePath = getString(cursor, "quote_file_path");
        quotedMimeType = toMimeType(getString(cursor, "quote_mime_type"));
    }

    /** The stored mime type name as a MimeType; Text when missing or unknown. */
    private static MimeType toMimeType(String name) {
        if (!TextUtils.isEmpty(name)) {
            for (MimeType type : MimeType.values()) {
                if (type.name().equalsIgnoreCase(name)) {
                    return type;
                }
            }
        }
        return MimeType.Text;
    }

    private static String getString(Cursor cursor, String column) {
        int index = cursor.getColumnIndex(column);
        return index < 0 ? null : cursor.getString(index);
    }

    private static int getInt(Cursor cursor, String column) {
        int index = cursor.getColumnIndex(column);
        return index < 0 ? 0 : cursor.getInt(index);
    }

    private static long getLong(Cursor cursor, String column) {
        int index = cursor.getColumnIndex(column);
        return index < 0 ? 0L : cursor.getLong(index);
    }
}
