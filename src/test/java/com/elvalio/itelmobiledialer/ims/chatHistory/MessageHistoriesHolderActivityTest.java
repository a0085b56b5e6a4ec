package com.elvalio.itelmobiledialer.ims.chatHistory;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import com.elvalio.itelmobiledialer.database.ChatMessage;
import com.elvalio.itelmobiledialer.database.DataHelper;
import com.elvalio.itelmobiledialer.ims.chatWindow.ChatWindowActivity;
import com.elvalio.pbxdialer.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The Chats tab lists a conversation with its last text and unread count and opens it. */
@RunWith(RobolectricTestRunner.class)
public class MessageHistoriesHolderActivityTest {
    static final String PEER = "8801700000033";

    /** Stores a text from number as DialerService.handleIncomingMessage stores one. */
    public static void receive(Application app, String callId, String number, String text, int unseen) {
        ChatMessage m = new ChatMessage();
        m.callId = callId;
        m.number = number;
        m.direction = 1;
        m.status = 200;
        m.timestamp = System.currentTimeMillis();
        m.content = text;
        m.unseen = unseen;
        DataHelper.getInstance(app).insertMessage(m);
    }

    @Test
    public void listsConversationWithUnreadCountAndOpensIt() {
        Application app = RuntimeEnvironment.getApplication();
        receive(app, "c1", PEER, "hello", 1);
        receive(app, "c2", PEER, "are you there", 1);
        MessageHistoriesHolderActivity tab = Robolectric.buildActivity(MessageHistoriesHolderActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        RecyclerView list = tab.findViewById(R.id.rvChatHistory);
        list.measure(0, 0);
        list.layout(0, 0, 480, 800);
        RecyclerView.ViewHolder row = list.findViewHolderForAdapterPosition(0);
        assertEquals(PEER, ((TextView) row.itemView.findViewById(R.id.tvName)).getText().toString());
        assertEquals("are you there", ((TextView) row.itemView.findViewById(R.id.tvLastMessage)).getText().toString());
        assertEquals("2", ((TextView) row.itemView.findViewById(R.id.tvUnreadCount)).getText().toString());

        row.itemView.performClick();
        Intent chat = shadowOf(app).getNextStartedActivity();
        assertEquals(ChatWindowActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals(PEER, chat.getStringExtra("number"));
    }
}
