/*
 * Loads, in the background, the chat's messages through the same DatabaseManager queries as
 * MessageCursorLoader, but passes true where that loader passes false. Results are filtered by the
 * activity's messageFilter, and the messages URI is observed.
 */
package com.elvalio.itelmobiledialer.ims.chatWindow;

import android.content.Context;
import android.database.Cursor;

import com.elvalio.itelmobiledialer.customview.AsyncCursorLoader;
import com.elvalio.itelmobiledialer.xdatabase.DatabaseManager;
import com.elvalio.itelmobiledialer.xdatabase.UriConstants;

final class ReverseMessageLoader extends AsyncCursorLoader {
    final ChatWindowActivity activity;

    ReverseMessageLoader(ChatWindowActivity activity, Context context) {
        super(context);
        this.activity = activity;
    }

    @Override
    public final Object loadInBackground() {
        return loadCursor();
    }

    @Override
    public final Cursor loadCursor() {
        Cursor cursor;
        try {
            if (activity.isGroupChat) {
                cursor = DatabaseManager.GroupMessageRepository.GroupMessageQueries.queryGroupMessagesFiltered(activity.chatId, true, activity.messageFilter);
            } else {
                cursor = DatabaseManager.MessageRepository.ConversationQueries.queryMessages(activity.chatId, activity.messageFilter, true, activity.isSecretChat);
            }
        } catch (Exception e) {
            // Any exception, not only an SQL error, is logged with its localized message and ends
            // the load with null.
            activity.logger.log(e.getLocalizedMessage());
            return null;
        }
        // A non-null cursor is observed without checking whether it is closed.
        if (cursor != null) {
            observeCursor(cursor, UriConstants.messagesUri);
        }
        return cursor;
    }
}
