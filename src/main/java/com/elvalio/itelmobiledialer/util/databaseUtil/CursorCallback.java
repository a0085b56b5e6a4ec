package com.elvalio.itelmobiledialer.util.databaseUtil;

import android.database.Cursor;

/**
 * Receives, on the main thread, the cursor a DatabaseTaskRunner read; null when the read failed.
 */
public interface CursorCallback {
    void onCursorLoaded(Cursor cursor);
}
