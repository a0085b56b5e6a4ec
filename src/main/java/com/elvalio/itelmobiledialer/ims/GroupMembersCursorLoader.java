/*
 * Loads, off the main thread, a subscriber cursor for the numbers in the group members dialog's
 * member list and registers it against the contact URI for change notification.
 */
package com.elvalio.itelmobiledialer.ims;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;

import com.elvalio.itelmobiledialer.customview.AsyncCursorLoader;
import com.elvalio.itelmobiledialer.database.DataHelper;

final class GroupMembersCursorLoader extends AsyncCursorLoader {

    final GroupMembersDialogFragment fragment;

    GroupMembersCursorLoader(GroupMembersDialogFragment fragment, Context ctx) {
        super(ctx);
        this.fragment = fragment;
    }

    /**
     * The background entry point just delegates, so loadCursor is the single place the query is
     * built.
     */
    @Override
    public final Object loadInBackground() {
        return loadCursor();
    }

    @Override
    public final Cursor loadCursor() {
        Cursor cursor = null;
        try {
            // The member list is copied to an array at load time, so later edits to the list only
            // appear on the next load.
            cursor = fragment.database.getSubscriberCursorForNumbers(fragment.members.toArray(new String[fragment.members.size()]));
        } catch (SQLException e) {
            e.printStackTrace();
        }
        // Ensure the cursor window is filled
        if (cursor != null) {
            // Calling getCount here fills the cursor window on the loader thread instead of on the
            // main thread during the first bind.
            cursor.getCount();
            observeCursor(cursor, DataHelper.CONTACT_URI);
        }
        return cursor;
    }

}
