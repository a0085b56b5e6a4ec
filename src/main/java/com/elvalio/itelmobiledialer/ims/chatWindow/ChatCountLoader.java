/*
 * Loads, in the background, a cursor of pending messages for the activity's chat. It picks the
 * group or one-to-one query from the activity's isGroupChat flag. It then observes the messages
 * URI so the load repeats when messages change.
 */
package com.elvalio.itelmobiledialer.ims.chatWindow;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;

import com.elvalio.itelmobiledialer.customview.AsyncCursorLoader;
import com.elvalio.itelmobiledialer.database.DataHelper;

final class ChatCountLoader extends AsyncCursorLoader {
    final ChatWindowActivity activity;

    ChatCountLoader(ChatWindowActivity activity, Context context) {
        super(context);
        this.activity = activity;
    }

    @Override
    public final Object loadInBackground() {
        return loadCursor();
    }

    @Override
    public final Cursor loadCursor() {
        // Returns null without querying while the activity has pending-message loading switched
        // off.
        if (!activity.loadPendingMessages) {
            return null;
        }
        Cursor cursor = null;
        try {
            if (activity.isGroupChat) {
                cursor = DataHelper.getInstance(activity).getGroupPendingMessages(activity.chatId);
            } else {
                cursor = DataHelper.getInstance(activity).getPendingMessages(activity.chatId);
            }
        } catch (SQLException e) {
            // A failed query is only printed, so the cursor stays null and null is returned.
            e.printStackTrace();
        }
        // Only an open, non-null cursor is registered for change notifications.
        if (cursor != null && !cursor.isClosed()) {
            observeCursor(cursor, DataHelper.messagesUri);
        }
        return cursor;
    }
}
