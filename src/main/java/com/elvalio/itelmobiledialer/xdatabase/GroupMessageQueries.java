package com.elvalio.itelmobiledialer.xdatabase;

import android.database.Cursor;

/**
 * Lookups of group messages by call id.
 */
public final class GroupMessageQueries {
    /** The group_messages row with this call id (all columns); empty when there is none. */
    public static Cursor findByCallId(String callId) {
        return GroupMessageDatabase.readDb.rawQuery("SELECT * FROM group_messages WHERE callerid=?", new String[]{String.valueOf(callId)});
    }
}
