/*
 * Loads, in the background, the message cursor for the open chat. It reads the chat id and the
 * group and secret flags from the static ActivityTracker and ChatHelperConstants, not from the
 * activity it holds. It observes the messages URI so the load repeats when messages change.
 */
package com.elvalio.itelmobiledialer.ims.chatWindow;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;

import com.elvalio.itelmobiledialer.customview.AsyncCursorLoader;
import com.elvalio.itelmobiledialer.database.DataHelper;
import com.elvalio.itelmobiledialer.ims.chatWindow.helper.ChatHelperConstants;
import com.elvalio.itelmobiledialer.ims.chatWindow.helper.ActivityTracker;
import com.elvalio.itelmobiledialer.xdatabase.UriConstants;

final class ChatMessageLoader extends AsyncCursorLoader {
    final ChatWindowActivity activity;

    ChatMessageLoader(ChatWindowActivity activity, Context context) {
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
            if (ActivityTracker.isGroupChat) {
                cursor = DataHelper.getDefaultInstance()
                        .getGroupMessages(ChatHelperConstants.chatId);
            } else {
                // The secret state is passed as 1 for a secret chat and 0 otherwise. The group
                // query does not take it.
                cursor = DataHelper.getDefaultInstance()
                        .getMessagesForNumber(ChatHelperConstants.chatId,
                                (ActivityTracker.isSecretChat ? 1 : 0));
            }
        } catch (SQLException e) {
            // A SQLException is printed and leaves a null cursor, which is returned without being
            // observed.
            e.printStackTrace();
        }
        if (cursor != null && !cursor.isClosed()) {
            observeCursor(cursor, UriConstants.messagesUri);
        }
        return cursor;
    }
}
