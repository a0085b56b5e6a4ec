/*
 * Background loader for the contact list of AllContactActivty, leaving out the numbers already
 * kept as preferences. It reads the activity's selectedNumbers and searchQuery, runs either a full
 * query or a search query through DataHelper, and registers any non-null cursor on subscriberUri.
 */
package com.elvalio.itelmobiledialer.phonebook;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.util.Log;

import com.elvalio.itelmobiledialer.customview.AsyncCursorLoader;
import com.elvalio.itelmobiledialer.database.DataHelper;

final class AllContactCursorLoader extends AsyncCursorLoader {
    final AllContactActivty activity;

    AllContactCursorLoader(AllContactActivty allContactActivty, Context context) {
        super(context);
        this.activity = allContactActivty;
    }

    @Override
    public final Object loadInBackground() {
        return loadCursor();
    }

    @Override
    public final Cursor loadCursor() {
        Cursor cursor = null;
        try {
            // The excluded pins are fetched once and cached in selectedNumbers for later loads.
            if (this.activity.selectedNumbers == null) {
                this.activity.selectedNumbers = DataHelper.getDefaultInstance().getPreferencePins();
            }
            // A null or empty query lists every non-excluded contact; otherwise the text filters
            // them.
            if (this.activity.searchQuery == null || this.activity.searchQuery.length() == 0) {
                cursor = DataHelper.getInstance(this.activity).getContactsExcluding(this.activity.selectedNumbers);
            } else {
                cursor = DataHelper.getInstance(this.activity).searchContactsExcluding(this.activity.searchQuery, this.activity.selectedNumbers);
            }
        } catch (SQLException e2) {
            e2.printStackTrace();
        }
        if (cursor != null) {
            Log.e("count", " " + String.valueOf(cursor.getCount()));
            observeCursor(cursor, DataHelper.subscriberUri);
        }
        return cursor;
    }
}
