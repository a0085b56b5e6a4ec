package com.elvalio.itelmobiledialer.ims;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import com.elvalio.itelmobiledialer.database.DataHelper;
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
import org.robolectric.shadows.ShadowToast;

/** One text, ticked for two contacts, reaches both as IMs. */
@RunWith(RobolectricTestRunner.class)
public class CreateTempGroupActivityTest {
    private Engine engine;
    private SwitchPeer carol;

    @Before
    public void setUp() throws Exception {
        engine = new Engine();
        engine.servers.switchServer.addAccount("1003", "carol-pw");
        carol = new SwitchPeer(engine.servers, "1003", "carol-pw");
        for (String number : new String[]{"1002", "1003"}) {
            ContactEntry c = new ContactEntry();
            c.name = "User " + number;
            c.number = c.processedNumber = c.actualPin = number;
            DataHelper.getInstance(engine.app).saveContact(c);
            DataHelper.getInstance(engine.app).createSubscriber(number);
        }
    }

    @After
    public void tearDown() throws Exception {
        carol.close();
        engine.close();
    }

    @Test
    public void oneTextReachesBothTickedContacts() throws Exception {
        engine.start();
        assertEquals(200, engine.bob.register());
        assertEquals(200, carol.register());
        CreateTempGroupActivity screen = Robolectric.buildActivity(CreateTempGroupActivity.class).setup().get();
        ListView list = screen.findViewById(R.id.friend_list);
        Engine.await(() -> list.getAdapter().getCount() == 2);
        list.measure(0, 0);
        list.layout(0, 0, 480, 800);
        list.getChildAt(0).performClick();
        list.getChildAt(1).performClick();
        ((EditText) screen.findViewById(R.id.newMessage)).setText("lunch?");
        screen.sendIM(null);
        shadowOf(Looper.getMainLooper()).idle();

        String atBob = engine.bob.awaitRequest("MESSAGE", 20000);
        String atCarol = carol.awaitRequest("MESSAGE", 20000);
        assertNotNull(atBob);
        assertNotNull(atCarol);
        assertTrue(atBob.endsWith("lunch?\r\n"));
        assertTrue(atCarol.endsWith("lunch?\r\n"));
        assertEquals("", ((EditText) screen.findViewById(R.id.newMessage)).getText().toString());
        assertEquals(screen.getString(R.string.message_sent_to_all_selected_users), ShadowToast.getTextOfLatestToast());
    }
}
