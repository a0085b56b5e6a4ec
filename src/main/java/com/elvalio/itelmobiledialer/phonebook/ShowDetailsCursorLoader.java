/*
 * Background loader for the details screen. It registers the presence-note cursor for CONTACT_URI
 * notifications, refreshes the activity's isFavourite flag, and returns the contact rows that
 * match the activity's number.
 */
package com.elvalio.itelmobiledialer.phonebook;

import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import com.elvalio.itelmobiledialer.customview.AsyncCursorLoader;
import com.elvalio.itelmobiledialer.database.DataHelper;

final class ShowDetailsCursorLoader extends AsyncCursorLoader {
    final ShowDetailsActivity activity;

    ShowDetailsCursorLoader(ShowDetailsActivity activity, Context context) {
        super(context);
        this.activity = activity;
    }

    @Override
    public final Object loadInBackground() {
        return loadCursor();
    }

    @Override
    public final Cursor loadCursor() {
        Cursor c = DataHelper.getInstance(this.activity).getPresenceNote(this.activity.number);
        if (c != null) {
            // getCount makes the cursor run its query here, on the loader thread.
            c.getCount();
        }
        if (c != null) {
            observeCursor(c, DataHelper.CONTACT_URI);
        }
        // isFavourite is written here, off the main thread, and is read later by the favourite
        // button handler.
        this.activity.isFavourite = DataHelper.getInstance(this.activity).existsInPreferences(this.activity.number);
        Log.d("ShowDetailsAc", "loadInBackground: testNumber " + this.activity.number);
        return DataHelper.getInstance(this.activity).searchContacts("", new String[]{this.activity.number});
    }
}
