package com.elvalio.itelmobiledialer.xdatabase;

import static org.junit.Assert.assertEquals;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import com.elvalio.itelmobiledialer.database.ChatMessage;
import com.elvalio.itelmobiledialer.database.DataHelper;
import java.util.ArrayList;
import java.util.Arrays;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The stores' own queries as the call log screen and the forward / delete actions run them. */
@RunWith(RobolectricTestRunner.class)
public class DatabaseManagerTest {
    private DataHelper dh;

    @Before
    public void openTheAppsDatabase() {
        dh = DataHelper.newInstance(RuntimeEnvironment.getApplication());
    }

    private static int count(Cursor c) {
        try {
            return c.getCount();
        } finally {
            c.close();
        }
    }

    @Test
    public void callLogListsAllOrMissedCalls() {
        // nothing in the app writes the log; rows go in as the schema holds them
        SQLiteDatabase db = DatabaseManager.getDatabase().getWritableDatabase();
        int[] types = {1, 2, 3, 2};
        for (int i = 0; i < types.length; i++) {
            ContentValues v = new ContentValues();
            v.put("number", "100" + i);
            v.put("type", types[i]);
            v.put("date", 1000L * (i + 1));
            v.put("duration", 0);
            db.insert("log", null, v);
        }

        assertEquals(4, count(DatabaseManager.CallLogStore.CallLogCursors.queryCallLog()));
        Cursor missed = DatabaseManager.CallLogStore.CallLogCursors.queryMissedCalls();
        assertEquals(2, missed.getCount());
        missed.moveToFirst();
        assertEquals("1003", missed.getString(missed.getColumnIndex("number"))); // newest first
        missed.close();
        assertEquals("1003", dh.getLastLogNumber());

        dh.deleteLogByType(); // "clear missed calls"
        assertEquals(0, count(DatabaseManager.CallLogStore.CallLogCursors.queryMissedCalls()));
        assertEquals(2, count(DatabaseManager.CallLogStore.CallLogCursors.queryCallLog()));
    }

    @Test
    public void callIdListKeepsQuotesInsideEachId() {
        for (String id : new String[]{"it's", "b2", "c3"}) {
            ChatMessage m = new ChatMessage();
            m.callId = id;
            m.number = "1002";
            m.content = "text " + id;
            dh.insertMessage(m);
        }
        ArrayList<String> picked = new ArrayList<>(Arrays.asList("it's", "b2"));

        // ForwardConfirmListener reads the picked messages, DeleteLocallyListener deletes them
        assertEquals(2, count(DatabaseManager.MessageRepository.ConversationQueries.queryMessagesForCallers(picked)));
        assertEquals(2, DatabaseManager.MessageRepository.MessageCounter.countMessagesFor(picked));
        assertEquals(1, count(dh.getMessagesForNumber("1002", 0)));
    }
}
