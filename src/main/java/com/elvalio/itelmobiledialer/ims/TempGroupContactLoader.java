package com.elvalio.itelmobiledialer.ims;

import android.content.Context;
import android.database.Cursor;

import com.elvalio.itelmobiledialer.customview.AsyncCursorLoader;
import com.elvalio.itelmobiledialer.database.DataHelper;
import com.elvalio.itelmobiledialer.xdatabase.DatabaseManager;

final class TempGroupContactLoader extends AsyncCursorLoader {
    final CreateTempGroupActivity activity;

    TempGroupContactLoader(CreateTempGroupActivity activity, Context context) {
        super(context);
        this.activity = activity;
    }

    /**
     * Loaders call this off the main thread; it returns the cursor from loadCursor, which is null
     * when the query failed.
     */
    @Override
    public final Object loadInBackground() {
        return loadCursor();
    }

    @Override
    public final Cursor loadCursor() {
        Cursor cursor = null;
        try {

            cursor = DatabaseManager.ContactStore.ContactQueries.queryContactByProcessedNumber(activity.searchQuery);
        } catch (Exception e) {
            e.printStackTrace();

        }
        if (cursor != null) {
            // getCount forces the query to execute here in the background rather than on first
            // access from the UI.
            cursor.getCount();
            // The cursor is tied to subscriberUri through observeCursor.
            observeCursor(cursor, DataHelper.subscriberUri);
        }

        return cursor;
    }
}
