package com.elvalio.itelmobiledialer.ims.datetime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.database.Cursor;
import android.os.Looper;
import android.widget.DatePicker;
import com.elvalio.itelmobiledialer.customview.CustomTimePicker;
import com.elvalio.itelmobiledialer.data.UserSession;
import com.elvalio.itelmobiledialer.ims.chatWindow.ChatMessage;
import com.elvalio.itelmobiledialer.ims.chatWindow.messageSender.MessageSender;
import com.elvalio.itelmobiledialer.newMessaging.Message;
import com.elvalio.itelmobiledialer.newMessaging.MessageProcessor;
import com.elvalio.itelmobiledialer.testing.Engine;
import com.elvalio.itelmobiledialer.testing.SwitchPeer;
import com.elvalio.itelmobiledialer.util.ByteArray;
import com.elvalio.itelmobiledialer.xdatabase.DatabaseManager;
import com.elvalio.pbxdialer.R;
import java.util.Calendar;
import java.util.Date;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/**
 * A date and time picked a day ahead is handed on, and a text scheduled a few seconds
 * ahead goes through DialerService to the switch, which holds it for B until its time; once
 * delivered it is no longer a scheduled message.
 */
@RunWith(RobolectricTestRunner.class)
public class DateTimePickerDialogTest {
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
    public void pickedTimeSchedulesTheMessageForB() throws Exception {
        engine.start();
        assertEquals(200, engine.bob.register());
        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
        Date[] picked = new Date[1];
        DateTimePickerDialog.show(screen, (date, sendLater) -> picked[0] = date);
        Dialog dialog = ShadowDialog.getLatestDialog();
        Calendar at = Calendar.getInstance();
        at.add(Calendar.DAY_OF_MONTH, 1);
        ((DatePicker) dialog.findViewById(R.id.datePicker)).updateDate(at.get(Calendar.YEAR), at.get(Calendar.MONTH), at.get(Calendar.DAY_OF_MONTH));
        CustomTimePicker time = dialog.findViewById(R.id.timePicker);
        time.setHour(10);
        time.setMinute(30);
        dialog.findViewById(R.id.done_button).performClick();
        assertNotNull(picked[0]);
        assertTrue(picked[0].getTime() > System.currentTimeMillis());

        MessageSender sender = MessageSender.getInstance();
        sender.setBuilder(sender.newBuilder().setDestination("1002"));
        long due = System.currentTimeMillis() + 4000;
        assertTrue(sender.scheduleText("1002", "see you soon", new Date(due), false));
        assertTrue(sender.scheduleText("1002", "written before", new Date(due), true));
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
        // held at the switch until its time, then delivered (a busy machine only delays it); B reads
        // the time it arrived, or the time it was written when "show when it was written" is ticked
        for (int i = 0; i < 2; i++) {
            String message = engine.bob.awaitRequest("MESSAGE", 60000);
            assertNotNull(message);
            assertTrue(System.currentTimeMillis() >= due);
            long shown = Long.parseLong(SwitchPeer.header(message, "Timestamp"));
            assertTrue(message, message.contains("see you soon") ? shown >= due : message.contains("written before") && shown < due);
        }
        // delivered at its time, it leaves the scheduled ones for the thread
        Engine.await(() -> "0".equals(Engine.query("SELECT futuresendtime FROM messages WHERE messagecontent=?", "see you soon")));
    }

    /**
     * A scheduled text over 200 bytes goes up as a file; it keeps the time it was written, in its
     * row and in the message B gets, as a short one does, not 0. The switch holds it until its
     * time, and once delivered no row of it is left among the scheduled ones.
     */
    @Test
    public void longScheduledTextKeepsTheTimeItWasWritten() throws Exception {
        engine.start();
        assertEquals(200, engine.bob.register());
        MessageSender sender = MessageSender.getInstance();
        sender.setBuilder(sender.newBuilder().setDestination("1002"));
        String text = "see you soon " + "z".repeat(200);
        long written = System.currentTimeMillis();
        assertTrue(sender.scheduleText("1002", text, new Date(written + 4000), false));
        shadowOf(Looper.getMainLooper()).idle();
        long date = Long.parseLong(Engine.query("SELECT date FROM messages WHERE messagecontent=?", text));
        assertTrue(String.valueOf(date), date >= written && date <= System.currentTimeMillis());
        String message = null;
        for (int i = 0; i < 300 && message == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            message = engine.bob.awaitRequest("MESSAGE", 200);
        }
        assertNotNull(message);
        assertTrue(message, Long.parseLong(SwitchPeer.header(message, "Timestamp")) >= written);
        assertTrue("delivered before its time", System.currentTimeMillis() >= written + 4000);
        Engine.await(() -> "0".equals(Engine.query("SELECT count(*) FROM messages WHERE futuresendtime>0")));
    }

    /** An edit of a scheduled text, with the server's clock ahead of the phone's, bears the server's time, not twice its lead. */
    @Test
    public void editOfAScheduledTextBearsTheServerTime() throws Exception {
        engine.start();
        assertEquals(200, engine.bob.register());
        long ahead = 600000;
        UserSession.setTimeAdjustment(ahead);
        MessageSender sender = MessageSender.getInstance();
        sender.setBuilder(sender.newBuilder().setDestination("1002"));
        assertTrue(sender.scheduleText("1002", "see you soon", new Date(System.currentTimeMillis() + 4000), false));
        shadowOf(Looper.getMainLooper()).idle();
        ChatMessage scheduled;
        try (Cursor c = DatabaseManager.getDatabase().getReadableDatabase().rawQuery("SELECT * FROM messages WHERE messagecontent=?", new String[]{"see you soon"})) {
            assertTrue(c.moveToFirst());
            scheduled = new ChatMessage(c);
        }
        long edited = System.currentTimeMillis();
        sender.sendEdit(scheduled, "see you later");
        shadowOf(Looper.getMainLooper()).idle();
        String message = engine.bob.awaitRequest("MESSAGE", 60000);
        assertNotNull(message);
        long shown = Long.parseLong(SwitchPeer.header(message, "Timestamp"));
        assertTrue(message, message.contains("see you later") && shown >= edited + ahead && shown <= System.currentTimeMillis() + ahead);
    }

    /**
     * A scheduled text that the processor thread writes again while the switch's 100 Trying to an
     * earlier copy is read keeps its send time and text: the answer turned its type halfway, and that
     * copy went out with neither, so the switch passed it on at once, empty.
     */
    @Test
    public void copyWrittenAsTheTryingIsReadKeepsItsSendTimeAndText() throws Exception {
        engine.start();
        assertEquals(200, engine.bob.register());
        long due = System.currentTimeMillis() + 4000;
        Message copy = new TryingMidway();
        copy.setCallID("race" + due);
        copy.setFromUser("1001");
        copy.setFromTag("1");
        copy.setToTag("2");
        copy.setUser("1002");
        copy.setBranch("z9hG4bK1");
        copy.setMsgContent(new ByteArray("see you soon"));
        copy.setMsgStatus(Message.MessageStatus.IM_SEND_TRYING);
        copy.setMsgType(Message.MessageType.IM_SEND_IN_FUTURE);
        copy.setTimeStamp(due - 4000);
        copy.setSendInFutureTimeStamp(due);
        ReflectionHelpers.callInstanceMethod(TryingMidway.processor(), "enqueueMessage", ClassParameter.from(Message.class, copy));
        String message = engine.bob.awaitRequest("MESSAGE", 60000);
        assertNotNull(message);
        assertTrue(message, System.currentTimeMillis() >= due && message.contains("see you soon"));
    }

    /** A scheduled text whose writing stops at its CSeq line (1 s at most) while the switch's 100 Trying to it is read. */
    private static final class TryingMidway extends Message {
        private transient boolean answered;

        static MessageProcessor processor() {
            return ReflectionHelpers.getStaticField(MessageProcessor.class, "instance");
        }

        @Override
        public int getSequenceNumber() {
            if (!answered) {
                answered = true;
                String trying = "SIP/2.0 100 Trying\r\nVia: SIP/2.0/UDP 127.0.0.1:5060;rport;branch=z9hG4bK1\r\nFrom: <sip:1001@switch>;tag=1\r\n"
                        + "To: <sip:1002@switch>;tag=2\r\nCall-ID: " + getCallID() + "\r\nCSeq: 1 MESSAGE\r\nContent-Length: 0\r\n\r\n";
                Thread answer = new Thread(() -> processor().parseMessage(new ByteArray(trying), 0, MessageType.IM_100_TRYING, null));
                answer.start();
                try {
                    answer.join(1000);
                } catch (InterruptedException woken) {
                    // the answer queued the message again, which wakes the processor thread
                }
            }
            return super.getSequenceNumber();
        }
    }
}
