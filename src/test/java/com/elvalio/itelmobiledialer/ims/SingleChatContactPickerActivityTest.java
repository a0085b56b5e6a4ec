package com.elvalio.itelmobiledialer.ims;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import androidx.recyclerview.widget.RecyclerView;
import com.elvalio.itelmobiledialer.database.DataHelper;
import com.elvalio.itelmobiledialer.ims.chatHistory.MessageHistoriesHolderActivity;
import com.elvalio.itelmobiledialer.ims.chatWindow.ChatWindowActivity;
import com.elvalio.itelmobiledialer.phonebook.ContactEntry;
import com.elvalio.pbxdialer.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The Chats tab's new-chat button opens the picker; a found contact opens its chat. */
@RunWith(RobolectricTestRunner.class)
public class SingleChatContactPickerActivityTest {
    @Test
    public void searchedContactOpensItsChat() {
        Application app = RuntimeEnvironment.getApplication();
        ContactEntry bob = new ContactEntry();
        bob.name = "Bob";
        bob.number = "8801700000002";
        bob.processedNumber = "8801700000002";
        bob.actualPin = "8801700000002";
        DataHelper.getInstance(app).saveContact(bob);

        MessageHistoriesHolderActivity tab = Robolectric.buildActivity(MessageHistoriesHolderActivity.class).setup().get();
        tab.findViewById(R.id.createSingleChat).performClick();
        Intent open = shadowOf(app).getNextStartedActivity();
        SingleChatContactPickerActivity picker = Robolectric.buildActivity(SingleChatContactPickerActivity.class, open).setup().get();
        ((EditText) picker.findViewById(R.id.searchText)).setText("Bo");
        shadowOf(Looper.getMainLooper()).idle();

        RecyclerView list = picker.findViewById(R.id.member_list);
        list.measure(0, 0);
        list.layout(0, 0, 480, 800);
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent chat = shadowOf(app).getNextStartedActivity();
        assertEquals(ChatWindowActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals("8801700000002", chat.getStringExtra("number"));
    }
}
