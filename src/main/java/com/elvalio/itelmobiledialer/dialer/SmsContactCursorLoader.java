/*
 * Loader for the SMS invite picker that returns contacts who are not subscribed, filtered by the
 * activity's searchQuery when one is set.
 */
package com.elvalio.itelmobiledialer.dialer;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.util.Log;

import com.elvalio.itelmobiledialer.customview.AsyncCursorLoader;
import com.elvalio.itelmobiledialer.database.DataHelper;

final class SmsContactCursorLoader extends AsyncCursorLoader {

    final InviteSMSContactPickerActivity activity;

    SmsContactCursorLoader(InviteSMSContactPickerActivity a, Context context) {
        super(context);
        activity = a;
    }

    @Override
    public Cursor loadCursor() {

        Cursor contactCursor = null;
        try {
            // A null or empty query selects the full list, and any other text goes to the search
            // call.
            if (activity.searchQuery != null && activity.searchQuery.length() != 0) {
                contactCursor = DataHelper.getInstance(activity).searchContactsNotSubscribed(activity.searchQuery);
            } else {
                contactCursor = DataHelper.getInstance(activity).getContactsNotSubscribed();
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        if (contactCursor != null) {
            Log.e("count", " " + contactCursor.getCount());
            // Only a non-null cursor has its count logged and is registered through observeCursor
            // against CONTACT_URI.
            observeCursor(contactCursor, DataHelper.CONTACT_URI);
        }
        return contactCursor;
    }
    
    @Override
    public Object loadInBackground() {
        // Returns loadCursor's cursor unchanged, and that cursor may be null.
        return loadCursor();
    }


}
