package com.elvalio.itelmobiledialer.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import androidx.recyclerview.widget.RecyclerView;
import com.elvalio.itelmobiledialer.ims.chatHistory.MessageHistoriesHolderActivity;
import com.elvalio.itelmobiledialer.ims.chatWindow.helper.ActivityTracker;
import com.elvalio.itelmobiledialer.testing.Engine;
import com.elvalio.pbxdialer.R;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** An SMS the system delivers to the receiver (SMS_RECEIVED) is stored in the app's messages. */
@RunWith(RobolectricTestRunner.class)
public class SMSReceiverTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void closeChat() {
        ActivityTracker.inFront = false;
        ActivityTracker.chatNumber = null;
    }

    /** A two-part SMS is stored as one message, flagged for notice while its chat is not open. */
    @Test
    public void multiPartSmsIsStoredAsOneMessage() {
        deliver("8801700000002", "Hello ", "there");
        assertEquals("Hello there", Engine.query("SELECT messagecontent FROM messages WHERE number=?", "8801700000002"));
        assertEquals("1", Engine.query("SELECT notification FROM messages WHERE number=?", "8801700000002"));
    }

    /** The same text twice from one sender within one second (one time stamp) is two messages. */
    @Test
    public void repeatedSmsIsStoredEachTime() {
        deliver("8801700000005", "on my way");
        deliver("8801700000005", "on my way");
        assertEquals("2", Engine.query("SELECT COUNT(*) FROM messages WHERE number=?", "8801700000005"));
    }

    /** While the sender's chat is open the message is stored without the notice flag. */
    @Test
    public void smsFromTheOpenChatIsNotFlagged() {
        ActivityTracker.inFront = true;
        ActivityTracker.chatNumber = "8801700000003";
        deliver("8801700000003", "seen at once");
        assertEquals("0", Engine.query("SELECT notification FROM messages WHERE number=?", "8801700000003"));
    }

    /** The SMS's conversation, tapped on the Chats tab, opens as an SMS chat (its replies leave as SMS). */
    @Test
    public void smsConversationOpensAsSmsChat() throws Exception {
        deliver("8801700000004", "are you there");
        RecyclerView list = Robolectric.buildActivity(MessageHistoriesHolderActivity.class).setup().get().findViewById(R.id.rvChatHistory);
        Engine.await(() -> {
            list.measure(0, 0);
            list.layout(0, 0, 480, 8000);
            return list.getChildCount() > 0;
        });
        list.getChildAt(0).performClick();
        assertTrue(shadowOf(app).getNextStartedActivity().getBooleanExtra("IS_SMS_CHAT", false));
    }

    private void deliver(String from, String... parts) {
        Object[] pdus = new Object[parts.length];
        for (int i = 0; i < parts.length; i++) {
            pdus[i] = pdu(from, parts[i]);
        }
        new SMSReceiver().onReceive(app, new Intent("android.provider.Telephony.SMS_RECEIVED").putExtra("pdus", pdus).putExtra("format", "3gpp"));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A GSM SMS-DELIVER PDU: no SMSC, sender of unknown type, UCS-2 text. */
    private static byte[] pdu(String from, String text) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(0x00);
        out.write(0x04);
        out.write(from.length());
        out.write(0x81);
        String digits = from.length() % 2 == 0 ? from : from + "F";
        for (int i = 0; i < digits.length(); i += 2) {
            out.write(Integer.parseInt("" + digits.charAt(i + 1) + digits.charAt(i), 16));
        }
        out.write(0x00);
        out.write(0x08);
        out.writeBytes(new byte[]{0x52, 0x10, 0x11, 0x21, 0x43, 0x00, 0x00});
        byte[] body = text.getBytes(StandardCharsets.UTF_16BE);
        out.write(body.length);
        out.writeBytes(body);
        return out.toByteArray();
    }
}
