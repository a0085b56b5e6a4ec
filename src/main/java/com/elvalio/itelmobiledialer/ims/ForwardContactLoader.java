/*
 * Background loader for the forward screen that searches combined logs with the activity's current
 * search text. ForwardSearchListener restarts loader 1101 on each query change, so every keystroke
 * runs a fresh search.
 */
package com.elvalio.itelmobiledialer.ims;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;

import com.elvalio.itelmobiledialer.customview.AsyncCursorLoader;
import com.elvalio.itelmobiledialer.database.DataHelper;

final class ForwardContactLoader extends AsyncCursorLoader {
    final ForwardMessageActivity activity;

    ForwardContactLoader(ForwardMessageActivity activity, Context context) {
        super(context);
        this.activity = activity;
    }

    @Override
    public final Object loadInBackground() {
        // Returns the search cursor, or null when the query threw an SQLException, which is
        // printed.
        return loadCursor();
    }

    /**
     * Unlike TempGroupContactLoader, this cursor gets no getCount or observeCursor call.
     */
    @Override
    public final Cursor loadCursor() {
        Cursor cursor = null;
        try {
            cursor = DataHelper.getInstance(activity).searchCombinedLogs(activity.searchText);
        } catch (SQLException e) {
            e.printStackTrace();

        }
        return cursor;
    }
}
