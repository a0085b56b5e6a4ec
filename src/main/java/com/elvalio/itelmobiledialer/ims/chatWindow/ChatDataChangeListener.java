/*
 * Reacts to every finished cursor load by notifying observers of the groups URI through the
 * activity's content resolver. The loaded cursor itself is never read.
 */
package com.elvalio.itelmobiledialer.ims.chatWindow;

import android.database.Cursor;

import com.elvalio.itelmobiledialer.util.databaseUtil.CursorCallback;
import com.elvalio.itelmobiledialer.xdatabase.UriConstants;

final class ChatDataChangeListener implements CursorCallback {
    final ChatWindowActivity activity;

    ChatDataChangeListener(ChatWindowActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onCursorLoaded(Cursor cursor) {
        activity.getContentResolver().notifyChange(UriConstants.groupsUri, null);
    }
}
