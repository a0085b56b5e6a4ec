/*
 * Once a cursor load finishes, notifies observers of the groups URI so they can reload. The loaded
 * cursor itself is not read.
 */
package com.elvalio.itelmobiledialer.ims.chatWindow;

import android.database.Cursor;

import com.elvalio.itelmobiledialer.util.databaseUtil.CursorCallback;
import com.elvalio.itelmobiledialer.xdatabase.UriConstants;

final class GroupsCallback implements CursorCallback {

    final ChatWindowActivity activity;

    GroupsCallback(ChatWindowActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onCursorLoaded(Cursor cursor) {
        activity.getContentResolver().notifyChange(UriConstants.groupsUri, null);
    }
}
