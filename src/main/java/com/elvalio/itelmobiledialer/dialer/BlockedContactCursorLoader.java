/*
 * Loads the blocked-contact cursor for BlockedContactActivity. It returns either the whole block
 * list or only the rows matching the activity's current search query.
 */
package com.elvalio.itelmobiledialer.dialer;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.util.Log;

import com.elvalio.itelmobiledialer.customview.AsyncCursorLoader;
import com.elvalio.itelmobiledialer.database.DataHelper;

final class BlockedContactCursorLoader extends AsyncCursorLoader {
    final BlockedContactActivity activity;

    BlockedContactCursorLoader(BlockedContactActivity blockedContactActivity, Context context) {
        super(context);
        this.activity = blockedContactActivity;
    }

    @Override
    public final Cursor loadCursor() {
        Cursor cursor = null;
        try {
            // A null or empty query selects the full list; any other text is passed to the search
            // unchanged.
            if (this.activity.searchQuery == null || this.activity.searchQuery.length() == 0) {
                cursor = DataHelper.getInstance(this.activity).getBlockList();
            } else {
                cursor = DataHelper.getInstance(this.activity).searchBlockList(this.activity.searchQuery);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        if (cursor != null) {
            StringBuilder stringBuilder = new StringBuilder();
            stringBuilder.append(cursor.getCount());
            Log.e("cursor", stringBuilder.toString());
            // Only a non-null cursor is tied to subscriberUri. The count is logged at error
            // level.
            observeCursor(cursor, DataHelper.subscriberUri);
        }
        return cursor;
    }
}
