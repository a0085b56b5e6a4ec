/*
 * Once a cursor load finishes, notifies observers of the messages URI so they can reload the
 * chat's messages. The loaded cursor itself is not read.
 */
package com.elvalio.itelmobiledialer.ims.chatWindow;

import android.database.Cursor;

import com.elvalio.itelmobiledialer.util.databaseUtil.CursorCallback;
import com.elvalio.itelmobiledialer.xdatabase.UriConstants;

final class MessagesCallback implements CursorCallback {

    final ChatWindowActivity activity;

    MessagesCallback(ChatWindowActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onCursorLoaded(Cursor cursor) {
        activity.getContentResolver().notifyChange(UriConstants.messagesUri, null);
    }
}
