/*
 * Loads, in the background, a cursor of file messages still being sent in the activity's chat,
 * using the group or one-to-one query. It observes the messages URI so the load repeats when
 * messages change.
 */
package com.elvalio.itelmobiledialer.ims.chatWindow;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;

import com.elvalio.itelmobiledialer.customview.AsyncCursorLoader;
import com.elvalio.itelmobiledialer.database.DataHelper;
import com.elvalio.itelmobiledialer.xdatabase.UriConstants;

final class ChatHistoryLoader extends AsyncCursorLoader {
    final ChatWindowActivity activity;

    ChatHistoryLoader(ChatWindowActivity activity, Context context) {
        super(context);
        this.activity = activity;
    }

    @Override
    public final Object loadInBackground() {
        return loadCursor();
    }

    @Override
    public final Cursor loadCursor() {
        Cursor cursor = null;
        try {
            if (activity.isGroupChat) {
                cursor = DataHelper.getDefaultInstance().getSendingGroupFileMessages(activity.chatId);
            } else {
                cursor = DataHelper.getDefaultInstance().getSendingFileMessages(activity.chatId);
            }
        } catch (SQLException e) {
            // A SQLException is printed and leaves the cursor null.
            e.printStackTrace();
        }

        // Null or closed cursors are returned without being observed.
        if (cursor != null && !cursor.isClosed()) {
            observeCursor(cursor, UriConstants.messagesUri);
        }

        return cursor;
    }
}
