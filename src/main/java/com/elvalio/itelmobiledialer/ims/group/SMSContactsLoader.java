/*
 * Loads contacts with presence in the background for the SMS group picker. It uses the activity's
 * searchText to choose between all contacts and a search. Any cursor it gets is passed to
 * observeCursor with the contact URI before it is returned.
 */
package com.elvalio.itelmobiledialer.ims.group;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.util.Log;

import com.elvalio.itelmobiledialer.customview.AsyncCursorLoader;
import com.elvalio.itelmobiledialer.database.DataHelper;

final class SMSContactsLoader extends AsyncCursorLoader
{
    final CreateSMSGroupActivity activity;

    SMSContactsLoader(CreateSMSGroupActivity activity, Context context)
    {
        super(context);
        this.activity = activity;
    }

    @Override
    public final Object loadInBackground() {
        return loadCursor();
    }

    @Override
    public final Cursor loadCursor() {
        Cursor cursor = null;
        try {
            // A null or empty search loads every contact; any other text runs a search.
            if (activity.searchText == null || activity.searchText.length() == 0) {
                cursor = DataHelper.getInstance(activity).getContactsWithPresence();
            } else if (activity.searchText != null) {
                cursor = DataHelper.getInstance(activity).searchContactsWithPresence(activity.searchText);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        if (cursor != null) {
            cursor.getCount();
            Log.e(" contact ", " " + cursor.getCount());
            observeCursor(cursor, DataHelper.CONTACT_URI);
        }

        return cursor;
    }
}
