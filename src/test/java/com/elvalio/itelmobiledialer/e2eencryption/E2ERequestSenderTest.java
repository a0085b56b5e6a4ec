package com.elvalio.itelmobiledialer.e2eencryption;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.elvalio.itelmobiledialer.database.DataHelper;
import com.elvalio.itelmobiledialer.newMessaging.Message;
import com.elvalio.itelmobiledialer.newMessaging.MessageProcessor;
import com.elvalio.itelmobiledialer.testing.Engine;
import java.util.ArrayList;
import java.util.Map;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

/** A secret chat's missing buddy keys are fetched from the switch and stored. */
@RunWith(RobolectricTestRunner.class)
public class E2ERequestSenderTest {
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
    public void missingBuddyKeysAreRequestedAndStored() throws Exception {
        engine.start();
        E2ERequestSender.requestBuddyNonceIfMissing(engine.service.get(), "1002");
        Engine.await(() -> DataHelper.getInstance(engine.app).hasSubscriberKeys("1002"));
        KeyBundle keys = DataHelper.getInstance(engine.app).getBuddyKeys("1002");
        assertNotNull(keys.publicKey);
        assertNotNull(keys.nonce);
    }

    /** At registration the user's own keys are fetched; what a buddy encrypts with them decrypts. */
    @Test
    public void ownKeysDecryptWhatABuddyEncryptsForThisUser() throws Exception {
        engine.start();
        Engine.await(() -> E2ESessionState.deviceKey != null);
        KeyBundle mine = DataHelper.getInstance(engine.app).getBuddyKeys("1001");
        byte[] sent = End2EndEncryption.encrypt("secret".getBytes(), mine.nonce, mine.publicKey);
        org.junit.Assert.assertEquals("secret",
                new String(End2EndEncryption.decrypt(sent, E2ESessionState.userId, E2ESessionState.deviceKey)));
    }

    /** A secret text from the command bus (as a forward sends it) leaves encrypted for the buddy, not burning. */
    @Test
    public void secretTextGoesOutEncryptedForTheBuddy() throws Exception {
        engine.start();
        assertEquals(200, engine.bob.register());
        E2ERequestSender.requestBuddyNonceIfMissing(engine.service.get(), "1002");
        Engine.await(() -> DataHelper.getInstance(engine.app).hasSubscriberKeys("1002"));
        Intent send = new Intent("com.elvalio.itelmobiledialer.dialerguiintent");
        send.putExtra("outgoingmessage", new String[]{"1002", "top secret", "1", "1"});
        engine.broadcast(send);
        String message = engine.bob.awaitRequest("MESSAGE", 20000);
        assertNotNull(message);
        assertTrue(message, message.contains("e2e=1") && !message.contains("top secret")
                && !message.contains("X-iTelBurnAfter: 1\r"));
    }

    /**
     * The switch's 100 Trying to a secret text (a forward) leaves its e2e mark: the processor thread
     * may be sending it again as the answer comes (a forward of several sends them in a burst), and a
     * copy of cipher text that lost its mark on the way was kept by the switch as a plain message,
     * whose cipher text a new install's history showed.
     */
    @Test
    public void switchsAnswerLeavesTheSecretMarkOfTheCopyGoingOut() throws Exception {
        engine.start();
        assertEquals(200, engine.bob.register());
        E2ERequestSender.requestBuddyNonceIfMissing(engine.service.get(), "1002");
        Engine.await(() -> DataHelper.getInstance(engine.app).hasSubscriberKeys("1002"));
        String text = "forwarded " + System.nanoTime();
        Intent send = new Intent("com.elvalio.itelmobiledialer.dialerguiintent");
        send.putExtra("outgoingmessage", new String[]{"1002", text, "1", "1"});
        engine.broadcast(send);
        Map<String, Message> queue = ReflectionHelpers.getField(ReflectionHelpers.getStaticField(MessageProcessor.class, "instance"), "messageQueue");
        Message[] sent = new Message[1];
        Engine.await(() -> {
            for (Message m : new ArrayList<>(queue.values())) {
                sent[0] = text.equals(m.getMsgContent().toString()) ? m : sent[0];
            }
            return sent[0] != null && sent[0].getMsgType() == Message.MessageType.IM_100_TRYING;
        });
        assertEquals(1, sent[0].getE2E());
    }
}
