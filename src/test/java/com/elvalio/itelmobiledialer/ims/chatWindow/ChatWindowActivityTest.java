package com.elvalio.itelmobiledialer.ims.chatWindow;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.widget.EditText;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;
import com.elvalio.itelmobiledialer.service.DialerService;
import com.elvalio.itelmobiledialer.testing.Servers;
import com.elvalio.pbxdialer.R;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Texts typed in a 1:1 chat window go out through DialerService and show in the window. */
@RunWith(RobolectricTestRunner.class)
public class ChatWindowActivityTest {
    static final String PEER = "8801700000035";

    @Test
    public void sendsTypedTextsAndDropsBlankOnes() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        try (Servers servers = Servers.start(app)) {
            app.getSharedPreferences("PBXDialer", Context.MODE_PRIVATE).edit()
                    .putString("username", "8801700000001").putString("password", "1234").commit();
            Robolectric.buildService(DialerService.class).create().startCommand(0, 1);
            Intent intent = new Intent(app, ChatWindowActivity.class).putExtra("number", PEER);
            ChatWindowActivity window = Robolectric.buildActivity(ChatWindowActivity.class, intent).setup().get();
            EditText input = window.findViewById(R.id.etMessage);
            for (String text : new String[]{"first text", "second text", "   "}) {
                input.setText(text);
                window.findViewById(R.id.ivSend).performClick();
            }
            RecyclerView list = window.findViewById(R.id.rvMessages);
            for (int i = 0; i < 100 && list.getAdapter().getItemCount() < 2; i++) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
                Thread.sleep(50);
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            assertEquals(2, list.getAdapter().getItemCount());
        }
    }

    /** A chat opened from a search shows the messages with the searched word highlighted. */
    @Test
    public void searchTextIsHighlighted() {
        Application app = RuntimeEnvironment.getApplication();
        String peer = "8801700000038";
        com.elvalio.itelmobiledialer.ims.chatHistory.MessageHistoriesHolderActivityTest.receive(app, "s1", peer, "the Plan is set", 0);
        com.elvalio.itelmobiledialer.ims.chatHistory.MessageHistoriesHolderActivityTest.receive(app, "s2", peer, "see you", 0);
        ChatWindowLauncher.launch(app, peer, false, false, false, "plan");
        ChatWindowActivity window = Robolectric.buildActivity(ChatWindowActivity.class,
                shadowOf(app).getNextStartedActivity()).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = window.findViewById(R.id.rvMessages);
        list.measure(0, 0);
        list.layout(0, 0, 480, 2000);
        assertEquals(1, list.getAdapter().getItemCount());
        android.text.Spanned text = (android.text.Spanned) ((android.widget.TextView) list.getChildAt(0)
                .findViewById(R.id.tvMessage)).getText();
        android.text.style.BackgroundColorSpan[] marks = text.getSpans(0, text.length(), android.text.style.BackgroundColorSpan.class);
        assertEquals(1, marks.length);
        assertEquals("Plan", text.subSequence(text.getSpanStart(marks[0]), text.getSpanEnd(marks[0])).toString());
    }

    /** Quoting a message keeps the input in view, so the reply can be typed under the quote. */
    @Test
    public void quoteModeKeepsTheInput() {
        ChatWindowActivity window = openWithOneSelected("8801700000039", "q1");
        window.findViewById(R.id.ivQuote).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(android.view.View.VISIBLE, window.findViewById(R.id.messageQuoteHolder).getVisibility());
        org.junit.Assert.assertTrue(window.findViewById(R.id.etMessage).isShown());
    }

    /** A message deleted in an open one-to-one chat is deleted from the one-to-one messages. */
    @Test
    public void deletedMessageLeavesTheOneToOneChat() {
        ChatWindowActivity window = openWithOneSelected("8801700000040", "d1");
        window.findViewById(R.id.ivDelete).performClick();
        ((androidx.appcompat.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog())
                .getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("0", com.elvalio.itelmobiledialer.testing.Engine.query("SELECT count(*) FROM messages WHERE callerid='d1'"));
    }

    /** Back from another chat opened over it, the window's text goes to its own peer. */
    @Test
    public void backFromAnotherChatSendsToThisChatsPeer() {
        Application app = RuntimeEnvironment.getApplication();
        List<String[]> sent = new ArrayList<>();
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent.hasExtra("outgoingmessage")) {
                    sent.add(intent.getStringArrayExtra("outgoingmessage"));
                }
            }
        }, new IntentFilter("com.elvalio.itelmobiledialer.dialerguiintent"));
        ActivityController<ChatWindowActivity> first = Robolectric.buildActivity(ChatWindowActivity.class,
                new Intent(app, ChatWindowActivity.class).putExtra("number", "8801700000042")).setup();
        first.pause();
        ActivityController<ChatWindowActivity> other = Robolectric.buildActivity(ChatWindowActivity.class,
                new Intent(app, ChatWindowActivity.class).putExtra("number", "8801700000043")).setup();
        first.stop();
        other.pause();
        first.restart().resume();
        other.stop().destroy();
        ((EditText) first.get().findViewById(R.id.etMessage)).setText("for the first chat");
        first.get().findViewById(R.id.ivSend).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("8801700000042", sent.get(sent.size() - 1)[0]);
        first.pause().stop().destroy();
    }

    /** A quote begun in one chat does not go out with the text of another chat opened in its place. */
    @Test
    public void chatOpenedInPlaceDropsTheQuote() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        List<String> kinds = new ArrayList<>();
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                for (String key : intent.getExtras().keySet()) {
                    if (key.startsWith("outgoingmessage")) {
                        kinds.add(key);
                    }
                }
            }
        }, new IntentFilter("com.elvalio.itelmobiledialer.dialerguiintent"));
        com.elvalio.itelmobiledialer.ims.chatHistory.MessageHistoriesHolderActivityTest.receive(app, "n1", "8801700000044", "lunch?", 0);
        ActivityController<ChatWindowActivity> controller = Robolectric.buildActivity(ChatWindowActivity.class,
                new Intent(app, ChatWindowActivity.class).putExtra("number", "8801700000044")).setup();
        ChatWindowActivity window = controller.get();
        RecyclerView list = window.findViewById(R.id.rvMessages);
        com.elvalio.itelmobiledialer.testing.Engine.await(() -> {
            list.measure(0, 0);
            list.layout(0, 0, 480, 2000);
            return list.getChildAt(0) != null && list.getChildAt(0).findViewById(R.id.tvMessage) != null;
        });
        list.getChildAt(0).findViewById(R.id.tvMessage).performLongClick();
        window.findViewById(R.id.ivQuote).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        window.onNewIntent(new Intent(app, ChatWindowActivity.class).putExtra("number", "8801700000045"));
        ((EditText) window.findViewById(R.id.etMessage)).setText("hello there");
        window.findViewById(R.id.ivSend).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("outgoingmessage", kinds.get(kinds.size() - 1));
        controller.pause().stop().destroy();
    }

    /** The chat with peer, holding one received message (callId), selected by a long press. */
    private static ChatWindowActivity openWithOneSelected(String peer, String callId) {
        Application app = RuntimeEnvironment.getApplication();
        com.elvalio.itelmobiledialer.ims.chatHistory.MessageHistoriesHolderActivityTest.receive(app, callId, peer, "lunch?", 0);
        Intent intent = new Intent(app, ChatWindowActivity.class).putExtra("number", peer);
        ChatWindowActivity window = Robolectric.buildActivity(ChatWindowActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = window.findViewById(R.id.rvMessages);
        list.measure(0, 0);
        list.layout(0, 0, 480, 2000);
        list.getChildAt(0).findViewById(R.id.tvMessage).performLongClick();
        return window;
    }
}
