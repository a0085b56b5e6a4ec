package com.elvalio.itelmobiledialer.ims.chatWindow.group;

import android.database.Cursor;

import com.elvalio.itelmobiledialer.xdatabase.DatabaseManager;

/**
 * Reads one group from group_table by its id.
 */
public final class GroupLookup {
    /** The stored group, or null when the id is unknown. */
    public static Group findGroup(String groupId) {
        Cursor cursor = DatabaseManager.GroupStore.GroupCursors.queryGroupById(groupId);
        try {
            return cursor != null && cursor.moveToFirst() ? new Group(cursor) : null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /** Same as findGroup. */
    public static Group getGroup(String groupId) {
        return findGroup(groupId);
    }
}
