package com.elvalio.itelmobiledialer.xdatabase.repository.message;

import android.database.Cursor;

import com.elvalio.itelmobiledialer.xdatabase.DatabaseManager;

/**
 * Lookups of a message by call id in either table, with its text in the "content" column.
 */
public final class MessageQueries {
    public static Cursor findByCallId(String callId) {
        return DatabaseManager.CompositeStore.CompositeCursors.queryByCallerId(callId);
    }
}
