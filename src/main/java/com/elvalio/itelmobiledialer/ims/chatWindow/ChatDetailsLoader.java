/*
 * Loads, in the background, a cursor of messages not yet decrypted for the activity's chat, using
 * either the group query or the one-to-one query.
 */
package com.elvalio.itelmobiledialer.ims.chatWindow;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;

import com.elvalio.itelmobiledialer.customview.AsyncCursorLoader;
import com.elvalio.itelmobiledialer.database.DataHelper;

final class ChatDetailsLoader extends AsyncCursorLoader {
    final ChatWindowActivity activity;

    ChatDetailsLoader(ChatWindowActivity activity, Context context) {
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
            // The group query runs only with a non-null chatId, so a group chat with a null chatId
            // falls through to the one-to-one query.
            if (activity.isGroupChat && activity.chatId != null) {
                cursor = DataHelper.getDefaultInstance().getUndecryptedGroupMessages(activity.chatId);
            } else {
                // The secret flag is passed as 1 for a secret chat and 0 otherwise.
                cursor = DataHelper.getDefaultInstance().getUndecryptedMessages(activity.chatId, activity.isSecretChat ? 1 : 0);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }

        // This cursor is returned without observeCursor, so it does not reload on data changes. A
        // SQLException yields null.
        return cursor;
    }
}
