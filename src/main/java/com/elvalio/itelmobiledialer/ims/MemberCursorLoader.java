package com.elvalio.itelmobiledialer.ims;

import android.content.Context;
import android.database.Cursor;

import com.elvalio.itelmobiledialer.customview.AsyncCursorLoader;
import com.elvalio.itelmobiledialer.database.DataHelper;

/**
 * Loads the contacts a new chat can be opened with, the signed-up app users (buddies) with their
 * presence columns: all of them, or those matching the picker's search text when there is one.
 */
final class MemberCursorLoader extends AsyncCursorLoader {
    final SingleChatContactPickerActivity activity;

    MemberCursorLoader(SingleChatContactPickerActivity activity, Context context) {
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
            String query = activity.searchQuery;
            if (query == null || query.length() == 0) {
                cursor = DataHelper.getDefaultInstance().getBuddyContacts();
            } else {
                cursor = DataHelper.getDefaultInstance().searchBuddyContacts(query);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (cursor != null) {
            // Fills the window here, off the main thread.
            cursor.getCount();
            observeCursor(cursor, DataHelper.CONTACT_URI);
        }
        return cursor;
    }
}
