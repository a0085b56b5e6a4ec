package com.elvalio.itelmobiledialer.ims.group;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import androidx.recyclerview.widget.RecyclerView;
import com.elvalio.itelmobiledialer.data.UserSession;
import com.elvalio.itelmobiledialer.database.DataHelper;
import com.elvalio.itelmobiledialer.ims.chatWindow.ChatWindowActivity;
import com.elvalio.itelmobiledialer.phonebook.ContactEntry;
import com.elvalio.itelmobiledialer.testing.Engine;
import com.elvalio.itelmobiledialer.testing.SwitchPeer;
import com.elvalio.pbxdialer.R;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** A picks B and C, names the group and saves; the switch creates it for all three. */
@RunWith(RobolectricTestRunner.class)
public class CreateGroupActivityTest {
    private Engine engine;
    private SwitchPeer carol;

    @Before
    public void setUp() throws Exception {
        engine = new Engine();
        engine.servers.switchServer.addAccount("1003", "carol-pw");
        carol = new SwitchPeer(engine.servers, "1003", "carol-pw");
        contact("Bob", "1002");
        contact("Carol", "1003");
    }

    @After
    public void tearDown() throws Exception {
        carol.close();
        engine.close();
    }

    private void contact(String name, String number) {
        ContactEntry c = new ContactEntry();
        c.name = name;
        c.number = c.processedNumber = c.actualPin = number;
        DataHelper.getInstance(engine.app).saveContact(c);
        DataHelper.getInstance(engine.app).createSubscriber(number);
    }

    @Test
    public void namedGroupIsCreatedForAllMembersAndItsChatOpens() throws Exception {
        engine.start();
        assertEquals(200, engine.bob.register());
        assertEquals(200, carol.register());
        Intent open = new Intent(engine.app, CreateGroupActivity.class).putExtra("group_type", 1)
                .putExtra("is_encrypted", 0).putExtra("IS_SMS_CHAT", false);
        CreateGroupActivity picker = Robolectric.buildActivity(CreateGroupActivity.class, open).setup().get();
        RecyclerView list = picker.findViewById(R.id.group_recyclerView);
        Engine.await(() -> list.getAdapter().getItemCount() == 2);
        list.measure(0, 0);
        list.layout(0, 0, 480, 800);
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        picker.findViewById(R.id.group_done_field).performClick();

        Intent next = shadowOf(engine.app).getNextStartedActivity();
        CreateGroupFinalizeActivity finalize = Robolectric.buildActivity(CreateGroupFinalizeActivity.class, next).setup().get();
        ((EditText) finalize.findViewById(R.id.group_group_name_field)).setText("Friends");
        finalize.findViewById(R.id.group_done_field_2).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        String atBob = engine.bob.awaitRequest("SUBSCRIBE", 20000);
        String atCarol = carol.awaitRequest("SUBSCRIBE", 20000);
        assertNotNull(atBob);
        assertNotNull(atCarol);
        assertTrue(SwitchPeer.header(atBob, "Subject").contains("Friends"));
        Engine.await(() -> Engine.query("SELECT groupid FROM group_table WHERE groupname=?", "Friends") != null);
        String groupId = Engine.query("SELECT groupid FROM group_table WHERE groupname=?", "Friends");
        assertTrue(SwitchPeer.header(atCarol, "To").contains(groupId));
        // the group's editor shows its creator the remove buttons by this number
        Engine.await(() -> UserSession.getUsername().equals(Engine.query("SELECT creator_number FROM group_table WHERE groupid=?", groupId)));
        Engine.await(() -> finalize.isFinishing());
        Intent chat = shadowOf(engine.app).getNextStartedActivity();
        assertEquals(ChatWindowActivity.class.getName(), chat.getComponent().getClassName());

        // a rename carries the group's picture after the new name, so members see no picture change
        DataHelper.getInstance(engine.app).setGroupPictureName(groupId, "F1.jpg");
        engine.broadcast(new Intent("com.elvalio.itelmobiledialer.dialerguiintent")
                .putExtra("changegroupname", new String[]{groupId, "Pals", "1", "0"}));
        assertTrue(SwitchPeer.header(engine.bob.awaitRequest("UPDATE", 20000), "Subject").contains("Pals_:::*:::_F1.jpg"));
    }

    /** A tap ticks the tapped row's member, though the row bound last is an e-mail subscriber's, which can't be picked. */
    @Test
    public void tapPicksTheTappedRowAfterAnEmailRowIsBound() throws Exception {
        contact("", "zed_mail.example");
        Intent open = new Intent(engine.app, CreateGroupActivity.class).putExtra("group_type", 1);
        CreateGroupActivity picker = Robolectric.buildActivity(CreateGroupActivity.class, open).setup().get();
        RecyclerView list = picker.findViewById(R.id.group_recyclerView);
        // the nameless e-mail row sorts last, so it is bound last
        Engine.await(() -> list.getAdapter().getItemCount() >= 3);
        list.measure(0, 0);
        list.layout(0, 0, 480, 800);
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        assertEquals(java.util.Collections.singleton("1002"), ((ContactSelectAdapter) list.getAdapter()).selectedNumbers.keySet());
    }

    /** A member preselected in its dialled form is unticked from its contact row, which writes it with a plus. */
    @Test
    public void memberPreselectedInItsDialledFormIsUnticked() throws Exception {
        contact("Dave", "+1004");
        Intent open = new Intent(engine.app, CreateGroupActivity.class).putExtra("group_type", 1)
                .putExtra("SELECTED_LIST", new java.util.ArrayList<>(java.util.Arrays.asList("1004")));
        CreateGroupActivity picker = Robolectric.buildActivity(CreateGroupActivity.class, open).setup().get();
        RecyclerView list = picker.findViewById(R.id.group_recyclerView);
        Engine.await(() -> list.getAdapter().getItemCount() == 3);
        list.measure(0, 0);
        list.layout(0, 0, 480, 800);
        list.findViewHolderForAdapterPosition(2).itemView.performClick();
        assertEquals("0/3", ((android.widget.TextView) picker.findViewById(R.id.group_number_text)).getText().toString());
    }
}
