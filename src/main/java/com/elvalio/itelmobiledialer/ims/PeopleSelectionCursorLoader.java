/*
 * Builds, off the main thread, the contact cursor for the people selection screen, picking one of
 * three queries from the activity's mode and current search text. It then registers the cursor
 * against the contact URI.
 */
package com.elvalio.itelmobiledialer.ims;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;

import com.elvalio.itelmobiledialer.customview.AsyncCursorLoader;
import com.elvalio.itelmobiledialer.database.DataHelper;

final class PeopleSelectionCursorLoader extends AsyncCursorLoader {

    final IMSPeopleSelectionActivity activity;

    PeopleSelectionCursorLoader(IMSPeopleSelectionActivity a, Context ctx) {
        super(ctx);
        activity = a;
    }

    @Override
    public final Object loadInBackground() {
        return loadCursor();
    }

    @Override
    public final Cursor loadCursor() {
        // Stays null if the query throws, and the caller then receives no cursor.
        Cursor cursor = null;
        try {
            // Edit mode lists exactly the current members and ignores any search text, and it
            // requires memberNumbers to be non-null.
            if (activity.editMode) {
                cursor = activity.database.getSubscriberCursorForNumbers(activity.memberNumbers.toArray(new String[0]));
            } else if (activity.memberNumbers != null) {
                if (activity.searchField != null) {

                    // The keyword is read fresh from the search field on every load and overwrites
                    // activity.searchKeyword, so a value set elsewhere only counts when there is
                    // no search field.
                    activity.searchKeyword = activity.searchField.getText().toString();

                }
                // An empty or null keyword falls back to the unfiltered query instead of searching
                // for "".
                if (activity.searchKeyword != null && activity.searchKeyword.length() > 0) {
                    cursor = activity.database.searchContactsExcluding(activity.memberNumbers, activity.searchKeyword);
                } else {
                    cursor = activity.database.getBuddyContactsExcluding(activity.memberNumbers);
                }
            } else {
                if (activity.searchField != null) {

                    activity.searchKeyword = activity.searchField.getText().toString();

                }
                if (activity.searchKeyword != null && activity.searchKeyword.length() > 0) {
                    cursor = activity.database.searchSubscribedContacts(activity.searchKeyword);
                } else {

                    cursor = activity.database.getSubscribedContacts();
                }
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        // Ensure the cursor window is filled
        if (cursor != null) {
            // Forces the cursor window to fill on this background thread so the first bind on the
            // UI thread does not run the query.
            cursor.getCount();
            observeCursor(cursor, DataHelper.CONTACT_URI);
        }
        return cursor;
    }

}
