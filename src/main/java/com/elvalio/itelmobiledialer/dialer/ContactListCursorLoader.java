/*
 * Background loader for the contact picker's list. It reads the activity's current search filter
 * each time it loads, queries either every contact or the matching ones, and passes any resulting
 * cursor to observeCursor with the contact URI.
 */
package com.elvalio.itelmobiledialer.dialer;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.util.Log;

import com.elvalio.itelmobiledialer.customview.AsyncCursorLoader;
import com.elvalio.itelmobiledialer.database.DataHelper;

final class ContactListCursorLoader extends AsyncCursorLoader {
    final CallProgressingContactPickerActivity activity;

    ContactListCursorLoader(CallProgressingContactPickerActivity callProgressingContactPickerActivity, Context context) {
        super(context);
        this.activity = callProgressingContactPickerActivity;
    }

    @Override
    public final Object loadInBackground() {
        return loadCursor();
    }

    @Override
    public final Cursor loadCursor() {
        Cursor cursor = null;
        try {
            // A null filter and an empty filter both mean no search, so an empty search box lists
            // all contacts.
            if (this.activity.searchFilter == null || this.activity.searchFilter.length() == 0) {
                cursor = DataHelper.getInstance(this.activity).getAllContacts();
            } else {
                cursor = DataHelper.getInstance(this.activity).searchContacts(this.activity.searchFilter);
            }
        } catch (SQLException e2) {
            e2.printStackTrace();
        }
        if (cursor != null) {
            Log.e("count", " " + cursor.getCount());
            observeCursor(cursor, DataHelper.CONTACT_URI);
        }
        return cursor;
    }
}
