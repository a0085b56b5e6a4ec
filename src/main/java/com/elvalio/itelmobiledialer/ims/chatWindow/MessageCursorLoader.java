/*
 * Loads, in the background, the chat's messages through the DatabaseManager repositories, filtered
 * by the activity's messageFilter. It uses the group query, or the one-to-one query with the
 * secret flag. It observes the messages URI so the load repeats.
 */
package com.elvalio.itelmobiledialer.ims.chatWindow;

import android.content.Context;
import android.database.Cursor;

import com.elvalio.itelmobiledialer.customview.AsyncCursorLoader;
import com.elvalio.itelmobiledialer.xdatabase.DatabaseManager;
import com.elvalio.itelmobiledialer.xdatabase.UriConstants;

final class MessageCursorLoader extends AsyncCursorLoader {
    final ChatWindowActivity activity;

    MessageCursorLoader(ChatWindowActivity activity, Context context) {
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
                // The false argument is the only difference from ReverseMessageLoader, which
                // passes true in the same position.
                cursor = DatabaseManager.GroupMessageRepository.GroupMessageQueries.queryGroupMessagesFiltered(activity.chatId, false, activity.messageFilter);
            } else {
                cursor = DatabaseManager.MessageRepository.ConversationQueries.queryMessages(activity.chatId, activity.messageFilter, false, activity.isSecretChat);
            }
        } catch (Exception e) {
            // Any exception, not only an SQL error, is logged by its localized message and returns
            // null, so no observer is registered.
            activity.logger.log(e.getLocalizedMessage());
            return null;
        }
        // A non-null cursor is observed without the isClosed check that some other loaders make.
        if (cursor != null) {
            observeCursor(cursor, UriConstants.messagesUri);
        }
        return cursor;
    }
}
