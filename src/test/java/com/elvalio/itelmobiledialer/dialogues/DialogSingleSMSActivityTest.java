package com.elvalio.itelmobiledialer.dialogues;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.widget.EditText;
import com.elvalio.itelmobiledialer.database.DataHelper;
import com.elvalio.itelmobiledialer.ims.chatWindow.ChatMessage;
import com.elvalio.itelmobiledialer.ims.chatWindow.messageSender.MessageSender;
import com.elvalio.itelmobiledialer.testing.Engine;
import com.elvalio.pbxdialer.R;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import java.util.Date;

/**
 * The single-SMS dialog's text goes through DialerService and SmsProvider to the SMS
 * server, which sends it to the number; the message is kept in the group's chat.
 */
@RunWith(RobolectricTestRunner.class)
public class DialogSingleSMSActivityTest {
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
    public void smsToAGroupMemberLeavesThroughTheSmsServer() throws Exception {
        engine.start();
        Intent open = new Intent(engine.app, DialogSingleSMSActivity.class).putExtra("number", "8801700000009")
                .putExtra("group_id", "g1").putExtra("group_type", "2");
        DialogSingleSMSActivity dialog = Robolectric.buildActivity(DialogSingleSMSActivity.class, open).setup().get();
        ((EditText) dialog.findViewById(R.id.et_message)).setText("meet at six");
        dialog.findViewById(R.id.tv_send).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        Engine.await(() -> engine.servers.switchServer.messageFor("8801700000009") != null);
        assertTrue(engine.servers.switchServer.messageFor("8801700000009").endsWith("meet at six"));
        // a group's SMS is kept in that group's chat, as a sent SMS row
        assertEquals("3", Engine.query("SELECT messagetype FROM group_messages WHERE groupid=? AND messagecontent LIKE ?", "g1", "%meet at six"));
    }

    @Test
    public void smsOutsideAGroupIsKeptInItsNumbersChat() throws Exception {
        engine.start();
        Intent open = new Intent(engine.app, DialogSingleSMSActivity.class).putExtra("number", "8801700000009");
        DialogSingleSMSActivity dialog = Robolectric.buildActivity(DialogSingleSMSActivity.class, open).setup().get();
        ((EditText) dialog.findViewById(R.id.et_message)).setText("call me");
        dialog.findViewById(R.id.tv_send).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        Engine.await(() -> engine.servers.switchServer.messageFor("8801700000009") != null);
        assertEquals("8801700000009", Engine.query("SELECT number FROM messages WHERE messagecontent LIKE ?", "%call me"));
    }

    /**
     * A scheduled SMS from an SMS chat waits on the SMS server among the chat's scheduled messages:
     * its edit is what leaves at its time; another one, cancelled, never leaves and is removed.
     */
    @Test
    public void scheduledSmsIsEditedOrCancelledOnTheSmsServer() throws Exception {
        engine.start();
        MessageSender sender = MessageSender.getInstance();
        sender.setBuilder(sender.newBuilder().setDestination("8801700000009").setIms(false));
        sender.scheduleText("8801700000009", "dinner at eight", new Date(System.currentTimeMillis() + 5000), false);
        sender.sendEdit(scheduled("8801700000009"), "dinner at nine");
        Engine.await(() -> engine.servers.switchServer.messageFor("8801700000009") != null);
        assertTrue(engine.servers.switchServer.messageFor("8801700000009").endsWith("dinner at nine"));

        sender.setBuilder(sender.newBuilder().setDestination("8801700000008").setIms(false));
        sender.scheduleText("8801700000008", "lunch at one", new Date(System.currentTimeMillis() + 5000), false);
        sender.sendDeleteRequest(scheduled("8801700000008"));
        Engine.await(() -> Engine.query("SELECT callerid FROM messages WHERE number=?", "8801700000008") == null);
        Thread.sleep(5000);
        assertNull(engine.servers.switchServer.messageFor("8801700000008"));
    }

    /** The scheduled SMS to number once the SMS server has taken it (its query id is set). */
    private ChatMessage scheduled(String number) throws Exception {
        shadowOf(Looper.getMainLooper()).idle();
        Engine.await(() -> Engine.query("SELECT query_id FROM messages WHERE number=? AND query_id<>''", number) != null);
        try (Cursor c = DataHelper.getInstance(engine.app).getPendingMessages(number)) {
            c.moveToFirst();
            return new ChatMessage(c);
        }
    }
}
