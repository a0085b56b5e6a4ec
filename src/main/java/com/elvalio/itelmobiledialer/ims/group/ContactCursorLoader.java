/*
 * Background loader that builds the contact cursor for CreateGroupActivity's picker list. It reads
 * the activity's isSmsChat, encrypted and searchText fields each time it loads, so the activity
 * restarts it whenever the search text changes. The contact source is chosen in order: all
 * contacts for an SMS chat, buddy contacts when encrypted is 1, and subscribed contacts otherwise.
 * Each source switches to its search query when searchText is non-empty.
 */
package com.elvalio.itelmobiledialer.ims.group;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;

import com.elvalio.itelmobiledialer.customview.AsyncCursorLoader;
import com.elvalio.itelmobiledialer.database.DataHelper;

final class ContactCursorLoader extends AsyncCursorLoader {
    final CreateGroupActivity activity;

    ContactCursorLoader(CreateGroupActivity activity, Context context) {
        super(context);
        this.activity = activity;
    }

    @Override
    public final Object loadInBackground() {
        // The generic loader entry point hands the work to loadCursor, so both paths return the
        // same cursor.
        return loadCursor();
    }

    @Override
    public final Cursor loadCursor() {
        Cursor cursor = null;

        // isSmsChat is tested before encrypted, so an SMS chat with encrypted set to 1 still lists
        // all contacts.
        if (activity.isSmsChat) {
            try {
                if (activity.searchText == null || activity.searchText.length() == 0) {
                    cursor = DataHelper.getInstance(this.activity).getAllContacts();
                } else {
                    if (activity.searchText != null) {
                        cursor = DataHelper.getInstance(this.activity).searchContacts(activity.searchText);
                    }
                }
            } catch (SQLException e) {
                // On an SQLException the cursor stays null, and the activity then passes null to
                // the adapter, which shows an empty list with a total of 0.
                e.printStackTrace();
            }
        } else if (activity.encrypted == 1) {
            try {
                if (activity.searchText == null || activity.searchText.length() == 0) {
                    cursor = DataHelper.getInstance(this.activity).getBuddyContacts();
                } else {
                    if (activity.searchText != null) {
                        cursor = DataHelper.getInstance(this.activity).searchBuddyContacts(activity.searchText);
                    }
                }
            } catch (SQLException e) {
                e.printStackTrace();
            }
        } else {
            try {
                if (activity.searchText == null || activity.searchText.length() == 0) {
                    cursor = DataHelper.getInstance(this.activity).getSubscribedContacts();
                } else {
                    if (activity.searchText != null) {
                        cursor = DataHelper.getInstance(this.activity).searchSubscribedContacts(activity.searchText);
                    }
                }
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }


        // Only a non-null cursor is handed to observeCursor with DataHelper.CONTACT_URI; a null
        // result is returned unchanged.
        if (cursor != null) {
            observeCursor(cursor, DataHelper.CONTACT_URI);
        }
        return cursor;
    }
}
