/*
 * Runs the call log query for CallLogFragment in the background and returns the cursor to
 * onLoadFinished. It chooses missed calls or the full log according to the fragment's
 * isOnlyMissedCallLog flag.
 */
package com.elvalio.itelmobiledialer.calllog;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;

import com.elvalio.itelmobiledialer.customview.AsyncCursorLoader;
import com.elvalio.itelmobiledialer.xdatabase.UriConstants;
import com.elvalio.itelmobiledialer.xdatabase.DatabaseManager;

final class CallLogLoader extends AsyncCursorLoader {
    final CallLogFragment fragment;

    CallLogLoader(CallLogFragment callLogFragment, Context context) {
        super(context);
        this.fragment = callLogFragment;
    }

    @Override
    public final Object loadInBackground() {
        return loadCursor();
    }

    @Override
    public final Cursor loadCursor() {
        Cursor cursor = null;
        try {
            try {
                if (this.fragment.isOnlyMissedCallLog) {
                    cursor = DatabaseManager.CallLogStore.CallLogCursors.queryMissedCalls();
                } else {
                    cursor = DatabaseManager.CallLogStore.CallLogCursors.queryCallLog();
                }
            } catch (SQLException e) {
                e.printStackTrace();
            }
            if (cursor != null) {
                // Only a non-null cursor is registered through observeCursor against the call log
                // Uri.
                observeCursor(cursor, UriConstants.callLogUri);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return cursor;
    }
}
