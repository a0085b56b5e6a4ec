package com.elvalio.itelmobiledialer.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import com.elvalio.itelmobiledialer.signalling.SipProvider;
import com.elvalio.itelmobiledialer.testing.Engine;
import com.elvalio.itelmobiledialer.testing.SwitchPeer;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * DialerService, started as the app starts it, provisions and registers with the switch
 * replacement and carries IMs from its command bus to a second subscriber and back.
 */
@RunWith(RobolectricTestRunner.class)
public class DialerServiceTest {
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
    public void messageFromTheCommandBusReachesThePeerAndItsSeenIsStored() throws Exception {
        engine.start();
        assertEquals(200, engine.bob.register());
        String callId = sendFromCommandBus("1002", "hello bob");
        String message = engine.bob.awaitRequest("MESSAGE", 20000);
        assertNotNull(message);
        assertTrue(message.endsWith("hello bob\r\n"));
        assertEquals(callId, SwitchPeer.header(message, "Call-ID"));
        engine.bob.sendSeen("1001", callId);
        Engine.await(() -> "3210".equals(status(callId)));
    }

    /** The switch answers 404 for a number it does not know; the message is marked so. */
    @Test
    public void messageToAnUnknownNumberIsMarkedNotFound() throws Exception {
        engine.start();
        String callId = sendFromCommandBus("1999", "anyone there");
        Engine.await(() -> "404".equals(status(callId)));
    }

    /** A message sent while the app was offline is held by the switch and stored at registration. */
    @Test
    public void heldMessageArrivesWhenTheAppRegisters() throws Exception {
        assertEquals(200, engine.bob.register());
        engine.bob.sendMessage("1001", "held-1", "while you were away");
        engine.start();
        assertEquals(200, engine.bob.awaitStatus("MESSAGE", 5000));
        Engine.await(() -> "1002".equals(Engine.query("SELECT number FROM messages WHERE callerid=?", "held-1")));
        assertEquals("while you were away", Engine.query("SELECT messagecontent FROM messages WHERE callerid=?", "held-1"));
    }

    /** A REGISTER the switch refuses (no such subscriber) leaves the app unregistered. */
    @Test
    public void refusedRegistrationLeavesTheAppUnregistered() throws Exception {
        engine.app.getSharedPreferences("PBXDialer", 0).edit().putString("username", "1003").commit();
        engine.launch();
        // the challenge is answered (a second REGISTER), then the final 403 resets the retry count
        Engine.await(() -> SipProvider.instance2 != null && SipProvider.instance2.isRegistrarAlive()
                && SipProvider.instance2.retryCount == 0);
        assertFalse(SipProvider.registered);
    }

    /** A file sent without a caption (no ":::::" part, as SipProvider.sendFile writes it) is stored. */
    @Test
    public void fileWithoutCaptionIsStored() throws Exception {
        engine.start();
        assertEquals(200, engine.bob.register());
        engine.bob.sendMessage("1001", "f-1", "sendFILE:{{{report.pdf}}}");
        Engine.await(() -> Engine.query("SELECT number FROM messages WHERE callerid=?", "f-1") != null);
        assertEquals("sendFILE:{{{report.pdf}}}", Engine.query("SELECT messagecontent FROM messages WHERE callerid=?", "f-1"));
    }

    /** A retried download of a file that the server does not hold marks the message 404, not delivered. */
    @Test
    public void failedDownloadRetryMarksTheMessageNotFound() throws Exception {
        engine.start();
        assertEquals(200, engine.bob.register());
        String name = "gone" + System.currentTimeMillis() + ".pdf";
        engine.bob.sendMessage("1001", "f-2", "sendFILE:{{{" + name + "}}}");
        // the download on arrival fails first
        Engine.await(() -> "404".equals(status("f-2")));
        engine.broadcast(new Intent("com.elvalio.itelmobiledialer.dialerguiintent")
                .putExtra("filedownloadretry", new String[]{"1002", "", name, "", "f-2"}));
        assertEquals("1000", status("f-2"));
        Engine.await(() -> !"1000".equals(status("f-2")));
        assertEquals("404", status("f-2"));
    }

    /** A reply that quotes a received message goes out to its sender with the quote. */
    @Test
    public void quotedReplyReachesThePeer() throws Exception {
        engine.start();
        assertEquals(200, engine.bob.register());
        engine.bob.sendMessage("1001", "q-1", "lunch at one?");
        Engine.await(() -> Engine.query("SELECT number FROM messages WHERE callerid=?", "q-1") != null);
        Intent quote = new Intent("com.elvalio.itelmobiledialer.dialerguiintent");
        quote.putExtra("outgoingmessagequote", new String[]{"1002", "sure", "0", "q-1"});
        engine.broadcast(quote);
        String message = engine.bob.awaitRequest("MESSAGE", 20000);
        assertNotNull(message);
        assertTrue(message, message.contains("sure") && message.contains("q-1"));

        // the same in a group: the quoted message is looked up among the group's messages
        engine.bob.createGroup("g1002", "Lunch", "1001", false);
        Engine.await(() -> Engine.query("SELECT groupname FROM group_table WHERE groupid='g1002'") != null);
        engine.bob.sendGroupMessage("g1002", "gq-1", "where?");
        Engine.await(() -> Engine.query("SELECT number FROM group_messages WHERE callerid=?", "gq-1") != null);
        quote = new Intent("com.elvalio.itelmobiledialer.dialerguiintent");
        quote.putExtra("outgoinggroupmessagequote", new String[]{"g1002", "cafe", "1", "gq-1"});
        engine.broadcast(quote);
        // a repeat of the first reply may come first; the group's quoted reply must follow
        for (int repeats = 0; repeats < 5 && message != null && message.contains("QCID=q-1;"); repeats++) {
            message = engine.bob.awaitRequest("MESSAGE", 20000);
        }
        assertNotNull(message);
        assertTrue(message, message.contains("cafe") && message.contains("gq-1"));
    }

    /**
     * The app in the background pauses registration (the switch unregisters it); back in front,
     * as ActivityLifecycleTracker tells it, the service registers again without a push and a
     * message reaches the peer at once.
     */
    @Test
    public void registrationResumesWhenTheAppComesBackToTheFront() throws Exception {
        engine.start();
        assertEquals(200, engine.bob.register());
        engine.broadcast(new Intent("com.elvalio.itelmobiledialer.dialerguiintent").putExtra("PAUSE_REGISTER_UNREGISTER_DIALER", ""));
        Engine.await(() -> !SipProvider.registered);
        engine.broadcast(new Intent("com.elvalio.itelmobiledialer.dialerguiintent").putExtra("RESUME_REGISTER_UNREGISTER_DIALER", ""));
        Engine.await(() -> SipProvider.registered);
        sendFromCommandBus("1002", "back again");
        assertNotNull(engine.bob.awaitRequest("MESSAGE", 20000));
    }

    /** Sends as MessageSender does and returns the call id the service stored the message under. */
    private String sendFromCommandBus(String to, String text) throws Exception {
        Intent send = new Intent("com.elvalio.itelmobiledialer.dialerguiintent");
        send.putExtra("outgoingmessage", new String[]{to, text, "1", "0"});
        engine.broadcast(send);
        String sql = "SELECT callerid FROM messages WHERE number=? AND messagecontent=?";
        Engine.await(() -> Engine.query(sql, to, text) != null);
        return Engine.query(sql, to, text);
    }

    private static String status(String callId) {
        return Engine.query("SELECT deliverystatus FROM messages WHERE callerid=?", callId);
    }
}
