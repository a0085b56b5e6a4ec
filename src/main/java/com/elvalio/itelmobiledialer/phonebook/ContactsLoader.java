/*
 * Runs the contact query for ContactsFragment on the loader's background thread. It chooses a
 * ContactStore query from the fragment's contactType and passes it the fragment's searchText. A
 * non-null cursor is registered through observeCursor on the subscriber URI for APP and on the
 * contacts URI for every other type. A null cursor instead posts ClearCursorRunnable to the main
 * thread to empty the adapter.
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
import com.elvalio.itelmobiledialer.xdatabase.UriConstants;
import com.elvalio.itelmobiledialer.xdatabase.DatabaseManager.ContactStore;

final class ContactsLoader extends AsyncCursorLoader {
    final ContactsFragment fragment;

    ContactsLoader(ContactsFragment fragment, Context context) {
        super(context);
        this.fragment = fragment;
    }

    @Override
    public final Object loadInBackground() {
        return loadCursor();
    }

    @Override
    public final Cursor loadCursor() {
        // The CONTACTS timer started here is stopped in ContactsFragment.onLoadFinished once the
        // result arrives.
        TestTimerTaskManager.timer.start(TimerType.CONTACTS);
        TestTimerTaskManager.startTest(TestType.ALL_CONTACTS_LOADER);
        Cursor cursor = null;

        try {
            // ALL queries by caller id, APP by processed number and FAVORITE by pin; any other
            // type falls back to the processed-number query.
            if (fragment.contactType == ContactType.ALL) {

                cursor = ContactStore.ContactQueries.queryContactByCallerId(fragment.searchText);
            } else if (fragment.contactType == ContactType.APP) {

                cursor = ContactStore.ContactQueries.queryContactByProcessedNumber(fragment.searchText);
            } else if (fragment.contactType == ContactType.FAVORITE) {

                cursor = ContactStore.ContactQueries.queryContactByPin(fragment.searchText);
            } else {

                cursor = ContactStore.ContactQueries.queryContactByProcessedNumber(fragment.searchText);
            }


        } catch (SQLException e) {
            ToastUtil.error(e);
            e.printStackTrace();
        }
        if (cursor != null) {
            if (fragment.contactType == ContactType.APP) {
                observeCursor(cursor, UriConstants.subscriberUri);
            } else {
                observeCursor(cursor, UriConstants.contactsUri);
            }
        } else {
            // The adapter may only be changed on the main thread, so the clear is posted to the
            // main looper instead of being run on this background thread.
            Handler mainHandler = new Handler(Looper.getMainLooper());
            Runnable myRunnable = new ClearCursorRunnable(this);

            mainHandler.post(myRunnable);
        }
        ToastUtil.debug("returning cursor");
        return cursor;
    }


}
