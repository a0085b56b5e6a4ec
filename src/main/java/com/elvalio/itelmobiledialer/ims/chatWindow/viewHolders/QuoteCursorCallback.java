/*
 * Receives the cursor from a quoted-message lookup and highlights the message whose ocid is in the
 * first row.
 */
package com.elvalio.itelmobiledialer.ims.chatWindow.viewHolders;

import android.database.Cursor;

import com.elvalio.itelmobiledialer.ims.chatWindow.cache.HighlightManager;
import com.elvalio.itelmobiledialer.util.databaseUtil.CursorCallback;

final class QuoteCursorCallback implements CursorCallback {
    final ReadMessageClickListener viewHolder;

    QuoteCursorCallback(ReadMessageClickListener readMessageClickListener) {
        this.viewHolder = readMessageClickListener;
    }

    @Override
    public final void onCursorLoaded(Cursor cursor) {
        // A null or empty cursor leaves nothing highlighted, and rows after the first are ignored.
        if (cursor != null && cursor.moveToFirst()) {

            String ocid = cursor.getString(cursor.getColumnIndex("ocid"));

            ChatMessageViewHolder.chatLog.log("messageQuoteView > onClick > ocid = " + ocid);
            HighlightManager.highLightMessage(ocid);
        }
    }
}
