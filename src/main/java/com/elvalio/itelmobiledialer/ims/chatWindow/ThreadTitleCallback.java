/*
 * Reads the loaded cursor's first row into the chat window's thread id and title view, then
 * updates the title. Both values come from column 0, and a null or empty cursor leaves both
 * unchanged.
 */
package com.elvalio.itelmobiledialer.ims.chatWindow;

import android.database.Cursor;

import com.elvalio.itelmobiledialer.util.databaseUtil.CursorCallback;

final class ThreadTitleCallback implements CursorCallback {

    final ChatWindowActivity activity;

    ThreadTitleCallback(ChatWindowActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onCursorLoaded(Cursor cursor) {
        if (cursor != null && cursor.moveToFirst()) {
            activity.threadId = cursor.getInt(0);
            String title = cursor.getString(0);
            activity.titleView.setText(title);
            ChatWindowActivity.updateTitle();
        }
    }
}
