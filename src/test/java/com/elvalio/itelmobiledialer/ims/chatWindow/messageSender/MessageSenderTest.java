package com.elvalio.itelmobiledialer.ims.chatWindow.messageSender;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.MatrixCursor;
import android.os.Looper;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import com.elvalio.itelmobiledialer.ims.chatWindow.ChatMessage;
import com.elvalio.itelmobiledialer.ims.chatWindow.helper.ChatHelperConstants;
import java.util.ArrayList;
import java.util.List;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The commands MessageSender hands to DialerService for each kind of chat. */
@RunWith(RobolectricTestRunner.class)
public class MessageSenderTest {
    private final List<Intent> sent = new ArrayList<>();
    private final MessageSender sender = MessageSender.getInstance();

    @Before
    public void listen() {
        Context app = RuntimeEnvironment.getApplication();
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                sent.add(intent);
            }
        }, new IntentFilter("com.elvalio.itelmobiledialer.dialerguiintent"));
    }

    private Intent only() {
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, sent.size());
        return sent.get(0);
    }

    @Test
    public void blankTextSendsNothing() {
        sender.setBuilder(sender.newBuilder().setDestination("8801700000002"));
        sender.sendMessage("   ");
        sender.sendMessage("");
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(sent.isEmpty());
    }

    @Test
    public void smsChatGoesThroughSendSms() {
        ChatHelperConstants.peerNumber = "8801700000002";
        sender.setBuilder(sender.newBuilder().setDestination("8801700000002").setIms(false));
        sender.sendMessage("hi");
        Intent intent = only();
        assertTrue(intent.getBooleanExtra("sendsms", false));
        assertEquals("hi", intent.getStringExtra("compose"));
        assertArrayEquals(new String[]{"8801700000002"}, intent.getStringArrayExtra("to1"));
    }

    @Test
    public void groupChatUsesOutgoingGroupMessage() {
        sender.setBuilder(sender.newBuilder().setDestination("g1").setGroup(true));
        sender.sendMessage("hello all");
        String[] info = only().getStringArrayExtra("outgoinggroupmessage");
        assertEquals("g1", info[0]);
        assertEquals("hello all", info[1]);
    }

    @Test
    public void deleteForEveryoneIsAnEditWithCountMinusOne() {
        MatrixCursor row = new MatrixCursor(new String[]{"callerid", "number", "messagecontent", "editcount", "date"});
        row.addRow(new Object[]{"call7", "8801700000002", "oops", 2, 1000L});
        row.moveToFirst();
        sender.setBuilder(sender.newBuilder().setDestination("8801700000002"));
        sender.sendDeleteRequest(new ChatMessage(row));
        String[] info = only().getStringArrayExtra("editmessage");
        assertArrayEquals(new String[]{"8801700000002", "oops", "call7", "-1", "1000", "0"}, info);
    }
}
