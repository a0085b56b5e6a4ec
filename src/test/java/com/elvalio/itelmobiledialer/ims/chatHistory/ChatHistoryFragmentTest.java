package com.elvalio.itelmobiledialer.ims.chatHistory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;
import com.elvalio.itelmobiledialer.database.ChatMessage;
import com.elvalio.itelmobiledialer.database.DataHelper;
import com.elvalio.itelmobiledialer.testing.Engine;
import com.elvalio.pbxdialer.R;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * A hidden chat stays out of the list and of searches; searching the hide PIN shows it. A scheduled
 * message is listed on the FUTURE page. Task groups stay out; payloads read as text.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatHistoryFragmentTest {
    static final String HIDDEN = "8801700000036", SHOWN = "8801700000037";

    private static List<String> names(RecyclerView list) {
        shadowOf(Looper.getMainLooper()).idle();
        list.measure(0, 0);
        list.layout(0, 0, 480, 8000);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            names.add(((TextView) list.getChildAt(i).findViewById(R.id.tvName)).getText().toString());
        }
        return names;
    }

    @Test
    public void hidePinSearchShowsOnlyHiddenChats() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        app.getSharedPreferences("PBXDialer", Context.MODE_PRIVATE).edit().putString("pin_code_for_hide_chat", "4321").commit();
        MessageHistoriesHolderActivityTest.receive(app, "h1", HIDDEN, "secret plan 4321", 0);
        MessageHistoriesHolderActivityTest.receive(app, "h2", SHOWN, "lunch at 4321", 0);
        DataHelper.getInstance(app).setChatHidden(HIDDEN, 0, true);
        MessageHistoriesHolderActivity tab = Robolectric.buildActivity(MessageHistoriesHolderActivity.class).setup().get();
        RecyclerView list = tab.findViewById(R.id.rvChatHistory);
        EditText search = tab.findViewById(R.id.etSearch);
        // the list loads in the background: wait for it
        Engine.await(() -> names(list).contains(SHOWN));
        assertFalse(names(list).contains(HIDDEN));

        search.setText("432");
        List<String> found = names(list);
        assertTrue(found.contains(SHOWN));
        assertFalse(found.contains(HIDDEN));

        search.setText(" 4321 ");
        Engine.await(() -> names(list).contains(HIDDEN));
        assertFalse(names(list).contains(SHOWN));
    }

    /** A task's group stays off the list; a request's last message reads as its notification does. */
    @Test
    public void taskGroupStaysOutAndPayloadReadsAsText() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        DataHelper.getInstance(app).createGroup("g63", "::TaSk::1002", "1001,1002", 0, "", 0, true);
        ChatMessage task = new ChatMessage();
        task.callId = "t1";
        task.groupId = "g63";
        task.number = "1002";
        task.content = "::TaSkIM::{}";
        task.timestamp = System.currentTimeMillis();
        DataHelper.getInstance(app).insertGroupMessage(task);
        MessageHistoriesHolderActivityTest.receive(app, "a1", SHOWN, "askLocation:{{{" + SHOWN + "||1700000000.0}}}", 0);
        MessageHistoriesHolderActivity tab = Robolectric.buildActivity(MessageHistoriesHolderActivity.class).setup().get();
        RecyclerView list = tab.findViewById(R.id.rvChatHistory);
        Engine.await(() -> names(list).contains(SHOWN));
        assertEquals(List.of(SHOWN), names(list));
        assertEquals(SHOWN + " " + app.getString(R.string.has_asked_your_location),
                ((TextView) list.getChildAt(0).findViewById(R.id.tvLastMessage)).getText().toString());
    }

    /** Rows whose last message is the user's own sticker or file read as the user's, not as received. */
    @Test
    public void ownItemsReadAsTheUsersOwn() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        for (String[] sent : new String[][] {{"8801700000038", "sticker_file{{s1.png}}"}, {SHOWN, "sendFILE:{{{/up/a.png:::::a.png}}}"}}) {
            ChatMessage m = new ChatMessage();
            m.callId = sent[0];
            m.number = sent[0];
            m.content = sent[1];
            m.status = 200;
            m.timestamp = System.currentTimeMillis();
            DataHelper.getInstance(app).insertMessage(m);
        }
        MessageHistoriesHolderActivity tab = Robolectric.buildActivity(MessageHistoriesHolderActivity.class).setup().get();
        RecyclerView list = tab.findViewById(R.id.rvChatHistory);
        Engine.await(() -> names(list).containsAll(List.of("8801700000038", SHOWN)));
        List<String> lines = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            lines.add(((TextView) list.getChildAt(i).findViewById(R.id.tvLastMessage)).getText().toString());
        }
        assertTrue(lines.contains(app.getString(R.string.you_without_colon) + " " + app.getString(R.string.hasSentASticker)));
        assertTrue(lines.contains(app.getString(R.string.file)));
    }

    @Test
    public void scheduledMessageShowsOnTheFuturePage() {
        Application app = RuntimeEnvironment.getApplication();
        ChatMessage later = new ChatMessage();
        later.callId = "f1";
        later.number = SHOWN;
        later.content = "see you at noon";
        later.futureTimestamp = System.currentTimeMillis() + 60000;
        DataHelper.getInstance(app).insertMessage(later);
        MessageHistoriesHolderActivity tab = Robolectric.buildActivity(MessageHistoriesHolderActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        tab.findViewById(R.id.in_future).performClick();
        assertEquals(1, ((ViewPager) tab.findViewById(R.id.viewPager)).getCurrentItem());
        assertEquals(List.of(SHOWN), names(tab.futureFragment.getView().findViewById(R.id.rvChatHistory)));
    }
}
