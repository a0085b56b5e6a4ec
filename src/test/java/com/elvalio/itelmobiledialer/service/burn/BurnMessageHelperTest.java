package com.elvalio.itelmobiledialer.service.burn;

import static org.junit.Assert.assertEquals;

import com.elvalio.itelmobiledialer.database.ChatMessage;
import com.elvalio.itelmobiledialer.database.DataHelper;
import com.elvalio.itelmobiledialer.ims.scheduling.BurnAfterScheduler;
import com.elvalio.itelmobiledialer.testing.Engine;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Job 52: a received message whose burn-after-read timer is started (as the chat window does when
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
