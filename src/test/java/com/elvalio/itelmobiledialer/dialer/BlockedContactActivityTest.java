package com.elvalio.itelmobiledialer.dialer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.widget.ListView;
import android.widget.TextView;
import com.elvalio.itelmobiledialer.database.DataHelper;
import com.elvalio.itelmobiledialer.database.DatabaseOpenHelper;
import com.elvalio.itelmobiledialer.dialer.starter.TimeWasteActivity;
import com.elvalio.itelmobiledialer.phonebook.ContactEntry;
import com.elvalio.itelmobiledialer.testing.Engine;
import com.elvalio.pbxdialer.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A blocked contact's messages stop; unblocking from the blocked list lets them through. */
@RunWith(RobolectricTestRunner.class)
public class BlockedContactActivityTest {
    @Test
    public void blockStopsMessagesAndUnblockLetsThemThrough() throws Exception {
        try (Engine engine = new Engine().start()) {
            engine.bob.register();
            DataHelper db = DataHelper.getInstance(engine.app);
            // the process's one database may keep an earlier test's block; the app keeps a block once the switch has it
            db.removeBlockNumber("1002");
            engine.broadcast(new Intent("CONTACT_BLOCK_ACTION").putExtra("BLOCK_CONTACT_NUMBER", "1002"));
            Engine.await(() -> db.isBlocked("1002"));
            engine.bob.sendMessage("1001", "blk1", "while blocked");
            Thread.sleep(1500);
            engine.broadcast(new Intent("noop"));
            assertNull(Engine.query("SELECT callerid FROM messages WHERE callerid=?", "blk1"));

            BlockedContactActivity screen = Robolectric.buildActivity(BlockedContactActivity.class).setup().get();
            ListView list = screen.findViewById(R.id.lv_blocked_list);
            Engine.await(() -> list.getAdapter().getCount() == 1);
            shadowOf(list).populateItems();
            list.getChildAt(0).findViewById(R.id.tv_block_status).performClick();
            Engine.await(() -> !db.isBlocked("1002"));
            engine.bob.sendMessage("1001", "blk2", "after unblock");
            Engine.await(() -> Engine.query("SELECT callerid FROM messages WHERE callerid=?", "blk2") != null);
        }
    }

    /** A block list request that the switch never answers (it is down) keeps the stored blocks. */
    @Test
    public void unansweredBlockListKeepsTheStoredBlocks() throws Exception {
        try (Engine engine = new Engine().start()) {
            DataHelper db = DataHelper.getInstance(engine.app);
            db.addBlockNumber("1002");
            engine.servers.switchServer.stop();
            engine.broadcast(new Intent("GET_BLOCK_CONTACT_LIST_ACTION"));
            // five tries 2 s apart, then 10 s before the stored list is trimmed to the received one
            Thread.sleep(21000);
            assertTrue(db.isBlocked("1002"));
            db.removeBlockNumber("1002");
        }
    }

    /** A new install (no block rows) gets the switch's list after login, shown by the contact's name. */
    @Test
    public void newInstallListsTheSwitchsBlocksByName() throws Exception {
        try (Engine engine = new Engine().start()) {
            DataHelper db = DataHelper.getInstance(engine.app);
            ContactEntry bob = new ContactEntry();
            bob.name = "Bob";
            bob.number = bob.processedNumber = bob.actualPin = "+1002";
            db.saveContact(bob);
            db.removeBlockNumber("1002");
            // the app blocks a number by its digits alone
            engine.broadcast(new Intent("CONTACT_BLOCK_ACTION").putExtra("BLOCK_CONTACT_NUMBER", "1002"));
            Engine.await(() -> db.isBlocked("1002"));
            db.removeBlockNumber("1002");
            Robolectric.buildActivity(TimeWasteActivity.class).setup();
            Engine.await(() -> db.isBlocked("1002"));

            BlockedContactActivity screen = Robolectric.buildActivity(BlockedContactActivity.class).setup().get();
            ListView list = screen.findViewById(R.id.lv_blocked_list);
            Engine.await(() -> list.getAdapter().getCount() == 1);
            shadowOf(list).populateItems();
            assertEquals("Bob", ((TextView) list.getChildAt(0).findViewById(R.id.person_name)).getText().toString());
        }
    }

    /** An update from a version-7 database keeps the numbers blocked before it. */
    @Test
    public void anUpdateKeepsTheBlockedNumbers() {
        Application app = RuntimeEnvironment.getApplication();
        DatabaseOpenHelper helper = new DatabaseOpenHelper(app, "v7.db");
        app.getDatabasePath("v7.db").getParentFile().mkdirs();
        try (SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(app.getDatabasePath("v7.db"), null)) {
            old.setVersion(1);
            helper.onCreate(old);
            helper.onUpgrade(old, 1, 7);
            old.execSQL("INSERT INTO block (number) VALUES ('1002')");
        }
        try (Cursor blocked = helper.getWritableDatabase().rawQuery("SELECT number FROM block", null)) {
            assertEquals(1, blocked.getCount());
        }
        helper.close();
    }
}
