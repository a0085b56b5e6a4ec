/*
 * Puts the first column of the loaded cursor's first row into the chat window's subtitle and then
 * updates the title. A null or empty cursor changes nothing.
 */
package com.elvalio.itelmobiledialer.ims.chatWindow;

import android.database.Cursor;

import com.elvalio.itelmobiledialer.util.databaseUtil.CursorCallback;

final class SubtitleCallback implements CursorCallback {

    final ChatWindowActivity activity;

    SubtitleCallback(ChatWindowActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onCursorLoaded(Cursor cursor) {
        if (cursor != null && cursor.moveToFirst()) {
            String subtitle = cursor.getString(0);
            activity.subtitleView.setText(subtitle);
            ChatWindowActivity.updateTitle();
        }
    }
}
