/*
 * Builds the contact cursor for the contact picker, choosing the query from the activity's mode
 * and search text. SMS chats use getAllContacts or searchContacts. Pickers with isEncrypted == 1
 * use the buddy queries. Every other case uses the Excluding queries with the activity's
 * secondaryList. In each mode a null or empty searchText selects the full list, and any other text
 * selects the search query with that text.
 */
package com.elvalio.itelmobiledialer.taskmanagement;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;

import com.elvalio.itelmobiledialer.customview.AsyncCursorLoader;
import com.elvalio.itelmobiledialer.database.DataHelper;

final class ContactCursorLoader extends AsyncCursorLoader {
    final ContactPickerActivity activity;
    ContactCursorLoader(ContactPickerActivity activity, Context context) {
        super(context);
        this.activity = activity;
    }

    @Override
    public final Cursor loadCursor() {
        Cursor cursor = null;
        if (activity.isSmsChat) {

            // A SQLException is printed and swallowed, which leaves cursor null, so the loader
            // returns null for that load.
            try {
                if (activity.searchText == null || activity.searchText.length() == 0) {
                    cursor = DataHelper.getInstance(activity).getAllContacts();
                } else if (activity.searchText != null) {
                    cursor = DataHelper.getInstance(activity).searchContacts(activity.searchText);
                }
            } catch (SQLException e) {

                e.printStackTrace();
            }
        } else if (activity.isEncrypted == 1) {
            try {
                if (activity.searchText == null || activity.searchText.length() == 0) {
                    cursor = DataHelper.getInstance(activity).getBuddyContacts();
                } else if (activity.searchText != null) {
                    cursor = DataHelper.getInstance(activity).searchBuddyContacts(activity.searchText);
                }
            } catch (SQLException e) {
                e.printStackTrace();
            }
        } else {
            try
            {
                if(activity.searchText == null || activity.searchText.length() == 0)
                {
                    cursor = DataHelper.getInstance(activity).getBuddyContactsExcluding(activity.secondaryList);
                }
                else if(activity.searchText != null)
                {
                    cursor = DataHelper.getInstance(activity).searchContactsExcluding(activity.secondaryList, activity.searchText);
                }
            }
            catch (SQLException e)
            {
                e.printStackTrace();
            }
        }
        // Only a non-null cursor is passed to observeCursor against DataHelper.CONTACT_URI; a
        // failed or null query is returned without that registration.
        if(cursor != null)
        {
            this.observeCursor(cursor, DataHelper.CONTACT_URI);
        }
        return cursor;
    }

    /**
     * Delegates to loadCursor, so both entry points run the same mode and search selection.
     */
    @Override
    public final Object loadInBackground() {
        return loadCursor();
    }
}
