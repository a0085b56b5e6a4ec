package com.elvalio.itelmobiledialer.dialer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;
import com.elvalio.itelmobiledialer.calllog.CallLogActivity;
import com.elvalio.itelmobiledialer.ims.chatHistory.MessageHistoriesHolderActivity;
import com.elvalio.itelmobiledialer.phonebook.PhoneBookActivity;
import com.elvalio.pbxdialer.R;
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

    /** The main screen hosts the Chats, Calls, Contacts and Configuration tabs, Chats shown first. */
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

    /** The four tabs lie side by side; a tab's badge shows only the count updateBadges sets (the missed calls), none at 0. */
    @Test
    public void tabsLieSideBySideAndOnlyCountsShowAsBadges() {
        path.app.getSharedPreferences("PBXDialer", 0).edit().putInt("missedcall", 2).commit();
        RootActivity root = Robolectric.buildActivity(RootActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        TabWidget tabs = root.findViewById(android.R.id.tabs);
        assertEquals(4, tabs.getTabCount());
        for (int i = 1; i < 4; i++) {
            assertTrue(tabs.getChildTabViewAt(i).getLeft() >= tabs.getChildTabViewAt(i - 1).getRight());
        }
        TextView callBadge = tabs.getChildTabViewAt(1).findViewById(R.id.notification);
        assertTrue(callBadge.isShown());
        assertEquals("2", callBadge.getText().toString());
        for (int i : new int[] {0, 2, 3}) {
            assertFalse(tabs.getChildTabViewAt(i).findViewById(R.id.notification).isShown());
        }
    }
}
