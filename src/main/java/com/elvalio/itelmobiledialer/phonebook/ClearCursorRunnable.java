/*
 * Runnable that ContactsLoader posts to the main thread when its query yields no cursor; it clears
 * the fragment adapter's cursor.
 */
package com.elvalio.itelmobiledialer.phonebook;

import android.database.Cursor;

final class ClearCursorRunnable implements Runnable {
    final ContactsLoader loader;

    ClearCursorRunnable(ContactsLoader loader) {
        this.loader = loader;
    }

    @Override
    public final void run() {
        loader.fragment.adapter.swapCursor((Cursor) null);
    }
}
