/*
 * Loader for the subscriber invite picker that reads the activity's searchQuery, queries
 * DataHelper, and returns a cursor that may be null.
 */
package com.elvalio.itelmobiledialer.dialer;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.util.Log;

import com.elvalio.itelmobiledialer.customview.AsyncCursorLoader;
import com.elvalio.itelmobiledialer.database.DataHelper;

/**
 * Loads subscribed contacts, using searchSubscribedContacts when a search query is set.
 */
final class SubscriberContactCursorLoader extends AsyncCursorLoader {

    final InviteSubscriberContactPickerActivity activity;

    SubscriberContactCursorLoader(InviteSubscriberContactPickerActivity a, Context context) {
        super(context);
        activity = a;
    }

    @Override
    public Cursor loadCursor() {
        Cursor contactCursor = null;
        try {
            // A null or empty query selects the full subscribed list.
            if (activity.searchQuery != null && activity.searchQuery.length() != 0) {
                contactCursor = DataHelper.getInstance(activity).searchSubscribedContacts(activity.searchQuery);
            } else {
                contactCursor = DataHelper.getInstance(activity).getSubscribedContacts();
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        // The count is logged, and observeCursor registers the cursor against CONTACT_URI, only
        // for a non-null cursor.
        if (contactCursor != null) {
            Log.e("count", " " + contactCursor.getCount());
            observeCursor(contactCursor, DataHelper.CONTACT_URI);
        }
        return contactCursor;
    }

    @Override
    public Object loadInBackground() {
        // Returns loadCursor's result unchanged.
        return loadCursor();
    }

}
