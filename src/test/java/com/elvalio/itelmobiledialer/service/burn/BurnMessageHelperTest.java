package com.elvalio.itelmobiledialer.service.burn;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import com.elvalio.itelmobiledialer.database.ChatMessage;
import com.elvalio.itelmobiledialer.database.DataHelper;
import com.elvalio.itelmobiledialer.ims.chatHistory.MessageHistoriesHolderActivityTest;
import com.elvalio.itelmobiledialer.ims.chatWindow.ChatWindowActivity;
import com.elvalio.itelmobiledialer.ims.scheduling.BurnAfterScheduler;
import com.elvalio.itelmobiledialer.testing.Engine;
import com.elvalio.itelmobiledialer.testing.SwitchPeer;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * A received message whose burn-after-read timer is started (as the chat window does when
 * it is seen) is deleted by DialerService's burn thread when the timer runs out; the sender's copy
 * burns once the peer's seen arrives.
 */
@RunWith(RobolectricTestRunner.class)
public class BurnMessageHelperTest {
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
    public void seenBurnMessageIsDeletedWhenItsTimeRunsOut() throws Exception {
        engine.start();
        assertEquals(200, engine.bob.register());
        engine.bob.sendMessage("1001", "burn-1", "read me once");
        Engine.await(() -> Engine.query("SELECT callerid FROM messages WHERE callerid=?", "burn-1") != null);

        BurnAfterScheduler.schedule("burn-1", 1, engine.app, "1002", false, 0);
        Engine.await(() -> Engine.query("SELECT callerid FROM messages WHERE callerid=?", "burn-1") == null);
    }

    /** A burn message followed by another, both unread: opening the chat tells B it is seen, then burns it. */
    @Test
    public void openingTheChatBurnsAnEarlierUnreadBurnMessage() throws Exception {
        engine.start();
        assertEquals(200, engine.bob.register());
        ChatMessage burn = new ChatMessage();
        burn.callId = "burn-3";
        burn.number = "1002";
        burn.direction = 1;
        burn.status = 200;
        burn.timestamp = System.currentTimeMillis() - 1000;
        burn.content = "read me once";
        burn.unseen = 1;
        burn.burnAfterSeconds = 1;
        DataHelper.getInstance(engine.app).insertMessage(burn);
        MessageHistoriesHolderActivityTest.receive(engine.app, "plain-3", "1002", "and this", 1);

        ActivityController<ChatWindowActivity> chat = Robolectric.buildActivity(ChatWindowActivity.class,
                new Intent(engine.app, ChatWindowActivity.class).putExtra("number", "1002")).setup();
        Engine.await(() -> seenByB("burn-3"));
        // the chat stays open: its time runs out there and its fire effect deletes it
        Engine.await(() -> Engine.query("SELECT callerid FROM messages WHERE callerid=?", "burn-3") == null);
        chat.pause().stop().destroy();
    }

    /** Whether the next request that B gets within 100 ms is the seen of that message. */
    private boolean seenByB(String callId) {
        try {
            String update = engine.bob.awaitRequest("UPDATE", 100);
            return update != null && callId.equals(SwitchPeer.header(update, "Call-ID"));
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void sentBurnMessageBurnsOnceThePeerHasSeenIt() throws Exception {
        engine.start();
        assertEquals(200, engine.bob.register());
        ChatMessage sent = new ChatMessage();
        sent.callId = "burn-2";
        sent.number = "1002";
        sent.content = "gone soon";
        sent.status = 200;
        sent.burnAfterSeconds = 1;
        DataHelper.getInstance(engine.app).insertMessage(sent);

        engine.bob.sendSeen("1001", "burn-2");
        Engine.await(() -> Engine.query("SELECT callerid FROM messages WHERE callerid=?", "burn-2") == null);
    }
}
