package com.elvalio.itelmobiledialer.customview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.database.Cursor;
import android.os.Looper;

import com.elvalio.itelmobiledialer.database.DataHelper;
import com.elvalio.itelmobiledialer.phonebook.ContactEntry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** The base of the app's list loaders: a write notified on the observed Uri reloads the list. */
@RunWith(RobolectricTestRunner.class)
public class AsyncCursorLoaderTest {
    @Test
    public void notifiedChangeReloadsAndClosesTheOldCursor() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        final DataHelper db = DataHelper.newInstance(app);
        AsyncCursorLoader loader = new AsyncCursorLoader(app) {
            @Override
            public Cursor loadCursor() {
                Cursor cursor = db.getAllContacts();
                cursor.getCount();
                observeCursor(cursor, DataHelper.CONTACT_URI);
                return cursor;
            }
        };
        List<Cursor> delivered = new ArrayList<>();
        loader.registerListener(1, (l, data) -> delivered.add((Cursor) data));
        loader.startLoading();
        waitFor(delivered, 1);
        int before = delivered.get(0).getCount();

        db.saveContact(new ContactEntry("", "8801711000009", "Karim", "", "", "8801711000009", "", ""));
        waitFor(delivered, 2);

        assertEquals(before + 1, delivered.get(1).getCount());
        assertTrue(delivered.get(0).isClosed());
        loader.reset();
        assertTrue(delivered.get(1).isClosed());
        assertFalse(loader.isStarted());
    }

    private static void waitFor(List<Cursor> delivered, int count) throws InterruptedException {
        for (int i = 0; i < 500 && delivered.size() < count; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(count, delivered.size());
    }
}
