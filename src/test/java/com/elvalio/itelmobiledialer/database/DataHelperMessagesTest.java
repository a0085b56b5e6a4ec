package com.elvalio.itelmobiledialer.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.database.Cursor;
import com.elvalio.itelmobiledialer.ims.chatHistory.ChatHistoryItem;
import com.elvalio.itelmobiledialer.xdatabase.DatabaseManager;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Messages through DataHelper as DialerService and the chat screens use it. */
@RunWith(RobolectricTestRunner.class)
public class DataHelperMessagesTest {
    private Application app;
    private DataHelper dh;

    @Before
    public void openTheAppsDatabase() {
        app = RuntimeEnvironment.getApplication();
        dh = DataHelper.newInstance(app);
    }

    /** A message as DialerService fills it for an incoming one-to-one chat line. */
    private static ChatMessage incoming(String callId, String number, String text, long time) {
        ChatMessage m = new ChatMessage();
        m.callId = callId;
        m.number = number;
        m.content = text;
        m.direction = 1;
        m.status = 200;
        m.timestamp = time;
        m.unseen = 1;
        return m;
    }

    private static int count(Cursor c) {
        try {
            return c.getCount();
        } finally {
            c.close();
        }
    }

    @Test
    public void messageWrittenIsReadBackByItsConversation() {
        dh.insertMessage(incoming("c0", "1002", "first", 500L));
        dh.insertMessage(incoming("c1", "1002", "hello", 1000L));
        dh.insertMessage(incoming("c2", "1003", "other chat", 2000L));

        // the chat window's query: number, search text "", not scheduled, plain chat
        Cursor chat = DatabaseManager.MessageRepository.ConversationQueries.queryMessages("1002", "", false, false);
        assertEquals(2, chat.getCount());
        chat.moveToLast();
        assertEquals("c1", chat.getString(chat.getColumnIndex("callerid")));
        assertEquals("hello", chat.getString(chat.getColumnIndex("messagecontent")));
        chat.close();

        // the chat list, read as ChatHistoryItem: one row per conversation, newest first, its last line
        Cursor history = dh.getMainHistory();
        assertEquals(2, history.getCount());
        history.moveToFirst();
        assertEquals("1003", new ChatHistoryItem(history).getNumber());
        history.moveToNext();
        assertEquals("1002", new ChatHistoryItem(history).getNumber());
        assertEquals("hello", history.getString(history.getColumnIndex("messagecontent")));
        assertEquals(2, history.getInt(history.getColumnIndex("unread")));
        history.close();
    }

    @Test
    public void unreadCountDropsWhenTheChatIsMarkedSeen() {
        dh.insertMessage(incoming("c1", "1002", "one", 1000L));
        dh.insertMessage(incoming("c2", "1002", "two", 2000L));
        ChatMessage secret = incoming("c3", "1002", "secret", 3000L);
        secret.e2e = 1;
        dh.insertMessage(secret);
        ChatMessage inGroup = incoming("g1", "1004", "in group", 4000L);
        inGroup.groupId = "grp";
        dh.insertGroupMessage(inGroup);
        assertEquals(4, dh.countTotalNotifications());

        dh.markMessagesSeen("1002", 0); // the plain chat only; the secret chat stays unread
        assertEquals(2, dh.countTotalNotifications());
        dh.markGroupMessagesSeen("grp");
        assertEquals(1, dh.countTotalNotifications());
    }

    @Test
    public void burnTimerAndScheduledTimeRoundTrip() {
        ChatMessage burning = incoming("b1", "1002", "burns", 1000L);
        burning.burnAfterSeconds = 30;
        dh.insertMessage(burning);
        long due = System.currentTimeMillis() + 3_600_000L;
        ChatMessage later = incoming("f1", "1002", "later", 2000L);
        later.direction = 0;
        later.futureTimestamp = due;
        dh.insertMessage(later);

        assertEquals(30, dh.getMessageBurnTime("b1"));
        assertEquals(0, dh.getMessageBurnTime("f1"));
        assertEquals(due, dh.getFutureTime("f1"));
        assertEquals(0, dh.getFutureTime("b1"));
        // a scheduled message is listed with the future messages, not in the chat
        assertEquals(1, count(dh.getFutureMessages()));
        assertEquals(1, count(dh.getPendingMessages("1002")));
        assertEquals(1, count(DatabaseManager.MessageRepository.ConversationQueries.queryMessages("1002", "", false, false)));
    }

    @Test
    public void burnEntryIsStoredReadAndTurnedOff() {
        // the record as BurnAfterScheduler fills it: 30 s after reading, timer list position 1073741825
        BurnEntry record = new BurnEntry();
        record.callerId = "m1";
        record.number = "1002";
        record.timestamp = 5000L;
        record.burnTime = 30;
        record.timerIndex = 1073741825;
        dh.insertBurnTimerEntry(record);

        assertEquals(1073741825, dh.getBurnTimerIndex("1002"));
        assertEquals(-1, dh.getBurnTimerIndex("1003"));
        Cursor c = dh.getBurnTimerEntries(); // read as LoadBurnEntriesTask reads it
        assertTrue(c.moveToFirst());
        assertEquals("m1", c.getString(c.getColumnIndex("callerid")));
        assertEquals(30, c.getInt(c.getColumnIndex("burn_time")));
        assertEquals(5000L, c.getLong(c.getColumnIndex("burn_entry_time")));
        assertEquals(0, c.getInt(c.getColumnIndex("entry_type")));
        c.close();

        BurnEntry off = new BurnEntry(); // DialogHelper turns burning off for the chat
        off.number = "1002";
        off.burnTime = -1;
        assertTrue(dh.hasBurnTimerEntry("1002"));
        dh.updateBurnTimerEntry(off);
        c = dh.getBurnTimerEntries();
        c.moveToFirst();
        assertEquals(-1, c.getInt(c.getColumnIndex("burn_time")));
        c.close();
        dh.deleteBurnMessage("m1");
        assertFalse(dh.hasBurnTimerEntry("1002"));
    }

    @Test
    public void hiddenChatLeavesHistoryAndShowsForThePin() {
        app.getSharedPreferences("PBXDialer", Context.MODE_PRIVATE).edit().putString("pin_code_for_hide_chat", "1234").commit();
        dh.insertMessage(incoming("c1", "1002", "hide me", 1000L));
        dh.insertMessage(incoming("c2", "1003", "keep me", 2000L));

        dh.setChatHidden("1002", 0, true);
        assertTrue(dh.isChatHidden("1002", 0, null, false));
        assertEquals(1, count(dh.getMainHistory()));
        assertEquals(0, count(dh.searchHistory("hide", false)));
        Cursor locked = dh.searchHistory("1234", true); // ChatHistoryLoader: the search text is the PIN
        assertEquals(1, locked.getCount());
        locked.moveToFirst();
        assertEquals("1002", locked.getString(locked.getColumnIndex("number")));
        locked.close();

        dh.setChatHidden("1002", 0, false);
        assertFalse(dh.isChatHidden("1002", 0, null, false));
        assertEquals(2, count(dh.getMainHistory()));
    }
}
