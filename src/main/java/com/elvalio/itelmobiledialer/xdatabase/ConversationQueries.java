package com.elvalio.itelmobiledialer.xdatabase;

import android.database.Cursor;

/**
 * Lookups of one-to-one messages by call id.
 */
public final class ConversationQueries {
    /** The messages row with this call id (all columns); empty when there is none. */
    public static Cursor findByCallId(String callId) {
        return MessageDatabase.readDb.rawQuery("SELECT * FROM messages WHERE callerid=?", new String[]{String.valueOf(callId)});
    }
}
