package com.elvalio.itelmobiledialer.ims;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import com.elvalio.itelmobiledialer.ims.chatWindow.ChatWindowActivity;
import com.elvalio.pbxdialer.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The picker lists a group's members and a tapped member opens an SMS chat with them. */
@RunWith(RobolectricTestRunner.class)
public class GroupMemberPickerActivityTest {
    @Test
    public void tappedMemberOpensAnSmsChat() {
        Application app = RuntimeEnvironment.getApplication();
        Intent open = new Intent(app, GroupMemberPickerActivity.class).putExtra("page_title", "Friends")
                .putExtra("member_list", new String[]{"8801700000002", "8801700000003"});
        GroupMemberPickerActivity picker = Robolectric.buildActivity(GroupMemberPickerActivity.class, open).setup().get();
        // its own header stands at the top: no action bar over it
        assertNull(picker.getSupportActionBar());
        assertEquals("Friends", ((TextView) picker.findViewById(R.id.header)).getText().toString());
        RecyclerView list = picker.findViewById(R.id.member_list);
        list.measure(0, 0);
        list.layout(0, 0, 480, 800);
        assertEquals(2, list.getAdapter().getItemCount());
        list.findViewHolderForAdapterPosition(1).itemView.performClick();

        Intent chat = shadowOf(app).getNextStartedActivity();
        assertEquals(ChatWindowActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals("8801700000003", chat.getStringExtra("number"));
        assertTrue(chat.getBooleanExtra("IS_SMS_CHAT", false));
        assertTrue(picker.isFinishing());
    }
}
