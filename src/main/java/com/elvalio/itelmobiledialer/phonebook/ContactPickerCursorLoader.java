/*
 * Loads the contact cursor for the picker fragment in the background. The query is chosen by the
 * fragment's contact type and filtered by its current search text. The cursor is registered for
 * change notifications on the subscriber URI for app contacts and on the contacts URI otherwise.
 * When no cursor comes back, the adapter is cleared on the main thread.
 */
package com.elvalio.itelmobiledialer.phonebook;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.os.Handler;
import android.os.Looper;

import com.elvalio.itelmobiledialer.customview.AsyncCursorLoader;
import com.elvalio.itelmobiledialer.testunit.TestTimerTaskManager;
import com.elvalio.itelmobiledialer.testunit.TestType;
import com.elvalio.itelmobiledialer.testunit.TimerType;
import com.elvalio.itelmobiledialer.util.ToastUtil;

// custom cursor loader
final class ContactPickerCursorLoader extends AsyncCursorLoader {

    final ContactPickerFragment fragment;

    ContactPickerCursorLoader(ContactPickerFragment fragment, Context context) {
        super(context);
        this.fragment = fragment;
    }

    @Override
    public Object loadInBackground() {
        return loadCursor();
    }

    @Override
    public Cursor loadCursor() {
        TestTimerTaskManager.timer.start(TimerType.CONTACTS);
        TestTimerTaskManager.startTest(TestType.ALL_CONTACTS_LOADER);
        Cursor cursor = null;
        try {
            // Any type other than ALL, APP and FAVORITE falls back to the processed-number query
            // that APP uses.
            if (fragment.contactType == ContactType.ALL)
                cursor = com.elvalio.itelmobiledialer.xdatabase.DatabaseManager.ContactStore.ContactQueries.queryContactByCallerId(fragment.searchText);
            else if (fragment.contactType == ContactType.APP)
                cursor = com.elvalio.itelmobiledialer.xdatabase.DatabaseManager.ContactStore.ContactQueries.queryContactByProcessedNumber(fragment.searchText);
            else if (fragment.contactType == ContactType.FAVORITE)
                cursor = com.elvalio.itelmobiledialer.xdatabase.DatabaseManager.ContactStore.ContactQueries.queryContactByPin(fragment.searchText);
            else
                cursor = com.elvalio.itelmobiledialer.xdatabase.DatabaseManager.ContactStore.ContactQueries.queryContactByProcessedNumber(fragment.searchText);
        } catch (SQLException e) {
            // An SQL failure is logged and leaves the cursor null, which sends the load down the
            // empty path below.
            ToastUtil.logError(e);
            e.printStackTrace();
        }

        if (cursor != null) {
            if (fragment.contactType == ContactType.APP)
                observeCursor(cursor, com.elvalio.itelmobiledialer.xdatabase.UriConstants.subscriberUri);
            else
                observeCursor(cursor, com.elvalio.itelmobiledialer.xdatabase.UriConstants.contactsUri);
        } else {
            // The clear is posted to the main looper because the adapter must be changed on the UI
            // thread, not on this background load.
            new Handler(Looper.getMainLooper()).post(new EmptyCursorRunnable(this));
        }

        ToastUtil.log("returning cursor");
        return cursor;
    }
}
