package com.elvalio.itelmobiledialer.service.imhistory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import com.elvalio.itelmobiledialer.database.DataHelper;
import com.elvalio.itelmobiledialer.testing.Engine;
import com.elvalio.itelmobiledialer.testing.SwitchPeer;
import com.elvalio.itelmobiledialer.xdatabase.DatabaseManager;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The main history request of the running service brings a lost message back from the
 * switch into its chat window, and no burn message, which history can't mark.
 */
@RunWith(RobolectricTestRunner.class)
public class ImHistoryFetcherTest {
    private Engine engine;

    @Before
    public void setUp() throws Exception {
        engine = new Engine();
    }

    @After
    public void tearDown() throws Exception {
        engine.close();
    }

    @Test
    public void mainHistoryRequestRestoresTheSwitchsMessages() throws Exception {
        engine.start();
        engine.bob.register();
        engine.app.getSharedPreferences("burn_pref", 0).edit().putInt("1002", 10).commit();
        engine.broadcast(new Intent("com.elvalio.itelmobiledialer.dialerguiintent")
                .putExtra("outgoingmessage", new String[]{"1002", "burns after reading", "0", "0"}));
        String burn = engine.bob.awaitRequest("MESSAGE", 20000);
        assertTrue(burn, burn.contains("X-iTelBurnAfter: 10\r"));
        String burnId = SwitchPeer.header(burn, "Call-ID");
        DataHelper.getInstance(engine.app).deleteMessage("1002", burnId);
        engine.bob.sendMessage("1001", "hist-1", "kept by the switch");
        assertEquals(200, engine.bob.awaitStatus("MESSAGE", 5000));
        String sql = "SELECT messagecontent FROM messages WHERE callerid=?";
        Engine.await(() -> Engine.query(sql, "hist-1") != null);
        DataHelper.getInstance(engine.app).deleteMessage("1002", "hist-1");

        Intent request = new Intent("SEND_IM_MAIN_HISTORY_REQUEST_ACTION");
        request.putExtra("MAIN_HISTORY_END_TIME", "-1");
        engine.broadcast(request);
        Engine.await(() -> Engine.query(sql, "hist-1") != null);
        assertEquals("kept by the switch", Engine.query(sql, "hist-1"));
        assertEquals("1002", Engine.query("SELECT number FROM messages WHERE callerid=?", "hist-1"));
        assertNull(Engine.query("SELECT messagecontent FROM messages WHERE callerid=?", burnId));
        // the chat window's own query lists it
        try (android.database.Cursor window = DatabaseManager.MessageRepository.ConversationQueries.queryMessages("1002", "", false, false)) {
            assertEquals(1, window.getCount());
        }
    }
}
