package com.elvalio.itelmobiledialer.phonebook;

import android.content.Context;
import android.database.Cursor;

import com.elvalio.itelmobiledialer.customview.AsyncCursorLoader;
import com.elvalio.itelmobiledialer.database.DataHelper;

/**
 * Loads the block list. A non-null cursor is registered for change notifications on
 * groupsUri; a null result is returned without registration.
 */
final class PhoneBookCursorLoader extends AsyncCursorLoader {
    final PhoneBookActivity activity;

    PhoneBookCursorLoader(PhoneBookActivity activity, Context context) {
        super(context);
        this.activity = activity;
    }

    @Override
    public final Object loadInBackground() {
        return loadCursor();
    }

    @Override
    public final Cursor loadCursor() {
        Cursor cursor = DataHelper.getInstance(this.activity).getBlockList();
        if (cursor != null) {
            observeCursor(cursor, DataHelper.groupsUri);
        }
        return cursor;
    }
}
