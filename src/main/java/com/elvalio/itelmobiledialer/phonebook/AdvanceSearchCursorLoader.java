/*
 * Background loader that fetches the preference rows through DataHelper for AdvanceSearchActivity.
 * loadInBackground delegates to loadCursor, which registers any non-null cursor for change
 * notifications on preferenceUri.
 */
package com.elvalio.itelmobiledialer.phonebook;

import android.content.Context;
import android.database.Cursor;

import com.elvalio.itelmobiledialer.customview.AsyncCursorLoader;
import com.elvalio.itelmobiledialer.database.DataHelper;

final class AdvanceSearchCursorLoader extends AsyncCursorLoader {
    final AdvanceSearchActivity activity;

    AdvanceSearchCursorLoader(AdvanceSearchActivity activity, Context context) {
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
            cursor = DataHelper.getInstance(this.activity).getPreferenceCursor();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (cursor != null) {
            observeCursor(cursor, DataHelper.preferenceUri);
        }
        return cursor;
    }
}
