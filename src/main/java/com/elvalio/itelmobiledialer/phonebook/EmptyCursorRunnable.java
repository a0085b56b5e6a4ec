/*
 * Clears the picker adapter's cursor; the loader posts this to the main looper when its query
 * yields no cursor.
 */
package com.elvalio.itelmobiledialer.phonebook;

import android.database.Cursor;

final class EmptyCursorRunnable implements Runnable {

    final ContactPickerCursorLoader loader;

    EmptyCursorRunnable(ContactPickerCursorLoader loader) {
        this.loader = loader;
    }

    @Override
    public void run() {
        loader.fragment.adapter.swapCursor((Cursor) null);
    }
}
