/*
 * Once a cursor load finishes, notifies observers of the messages URI, just as MessagesCallback
 * does. The loaded cursor itself is ignored and never read here.
 */
package com.elvalio.itelmobiledialer.ims.chatWindow;

import android.database.Cursor;

import com.elvalio.itelmobiledialer.util.databaseUtil.CursorCallback;
import com.elvalio.itelmobiledialer.xdatabase.UriConstants;

final class MessagesCallbackAlt implements CursorCallback {

    final ChatWindowActivity activity;

    MessagesCallbackAlt(ChatWindowActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onCursorLoaded(Cursor cursor) {
        activity.getContentResolver().notifyChange(UriConstants.messagesUri, null);
    }
}
