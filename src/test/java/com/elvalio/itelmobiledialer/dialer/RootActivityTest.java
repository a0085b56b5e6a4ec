package com.elvalio.itelmobiledialer.dialer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.widget.TabHost;
import com.elvalio.itelmobiledialer.calllog.CallLogActivity;
import com.elvalio.itelmobiledialer.ims.chatHistory.MessageHistoriesHolderActivity;
import com.elvalio.itelmobiledialer.phonebook.PhoneBookActivity;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowTabHost;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class RootActivityTest {
    private StartPath path;

    @Before
    public void loggedIn() throws Exception {
        path = new StartPath();
        path.app.getSharedPreferences("PBXDialer", 0).edit().putString("username", "1001").putString("password", "pw").commit();
    }

    @After
    public void stop() throws Exception {
        path.close();
    }

    private static String screen(ShadowTabHost tabs, String tag) {
        ShadowTabHost.ShadowTabSpec spec = Shadow.extract(tabs.getSpecByTag(tag));
        return spec.getContentAsIntent().getComponent().getClassName();
    }

    /** Job 10: the main screen hosts the Chats, Calls, Contacts and Configuration tabs, Chats shown first. */
    @Test
    public void showsFourTabs() {
        RootActivity root = Robolectric.buildActivity(RootActivity.class).setup().get();
        TabHost host = ReflectionHelpers.getField(root, "tabHost");
        ShadowTabHost tabs = shadowOf(host);
        assertEquals(MessageHistoriesHolderActivity.class.getName(), screen(tabs, "tid1"));
        assertEquals(CallLogActivity.class.getName(), screen(tabs, "tid2"));
        assertEquals(PhoneBookActivity.class.getName(), screen(tabs, "tid3"));
        assertEquals(ProfileActivity.class.getName(), screen(tabs, "tid4"));
        assertNull(tabs.getSpecByTag("tid5"));
        assertEquals("tid1", host.getCurrentTabTag());
    }
}
