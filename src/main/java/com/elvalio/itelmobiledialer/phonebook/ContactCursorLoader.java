/*
 * Loads the contact list cursor off the main thread for ContactListFragmentServer. It picks a
 * query by the server's contactType and filters with its searchText. loadInBackground simply
 * delegates to loadCursor, which starts the contacts timer and loader test, runs one query and
 * registers the result for change observation on subscriberUri.
 */
package com.elvalio.itelmobiledialer.phonebook;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.util.Log;

import com.elvalio.itelmobiledialer.customview.AsyncCursorLoader;
import com.elvalio.itelmobiledialer.database.DataHelper;
import com.elvalio.itelmobiledialer.testunit.TestType;
import com.elvalio.itelmobiledialer.testunit.TestTimerTaskManager;
import com.elvalio.itelmobiledialer.testunit.TimerType;
import com.elvalio.itelmobiledialer.util.ToastUtil;
import com.elvalio.itelmobiledialer.xdatabase.DatabaseManager;

final class ContactCursorLoader extends AsyncCursorLoader {

    final ContactListFragmentServer server;

    ContactCursorLoader(ContactListFragmentServer server, Context context) {
        super(context);
        this.server = server;
    }

    @Override
    public final Object loadInBackground() {
        return loadCursor();
    }

    @Override
    public final Cursor loadCursor() {
        Cursor cursor = null;

        TestTimerTaskManager.timer.start(TimerType.CONTACTS);
        TestTimerTaskManager.startTest(TestType.ALL_CONTACTS_LOADER);

        // A null search text is replaced on the server itself, so later reads see an empty string
        // and every query gets a non-null argument.
        if (server.searchText == null) {
            server.searchText = "";
        }

        try {
            // ALL queries by number and FAVORITE by pin; APP and any type not listed both use the
            // processed-number query.
            if (server.contactType == ContactType.ALL) {
                cursor = DatabaseManager.ContactStore.ContactQueries.queryContactByNumber(server.searchText);
            } else if (server.contactType == ContactType.APP) {
                cursor = DatabaseManager.ContactStore.ContactQueries.queryContactByProcessedNumber(server.searchText);
            } else if (server.contactType == ContactType.FAVORITE) {
                cursor = DatabaseManager.ContactStore.ContactQueries.queryContactByPin(server.searchText);
            } else {
                cursor = DatabaseManager.ContactStore.ContactQueries.queryContactByProcessedNumber(server.searchText);
            }


        } catch (SQLException e) {
            ToastUtil.showError(e);
            e.printStackTrace();
        }


        // Only a non-null cursor is registered to watch subscriberUri.
        if (cursor != null) {
            observeCursor(cursor, DataHelper.subscriberUri);
        } else {
            Log.w("ContactListFragmentServer", "Cursor is null");
        }

        return cursor;
    }
}
