package com.elvalio.itelmobiledialer.database;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import com.elvalio.itelmobiledialer.ims.chatWindow.group.Group;
import com.elvalio.itelmobiledialer.ims.chatWindow.group.GroupLookup;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Groups as DialerService stores them and the group chat reads them. */
@RunWith(RobolectricTestRunner.class)
public class DataHelperGroupsTest {
    private DataHelper dh;

    @Before
    public void openTheAppsDatabase() {
        Application app = RuntimeEnvironment.getApplication();
        app.getSharedPreferences("PBXDialer", Context.MODE_PRIVATE).edit().putString("username", "1001").commit();
        dh = DataHelper.newInstance(app);
    }

    @Test
    public void groupMembersSplitAndTheChatLeavesOutTheUser() {
        dh.createGroup("g1", "Team", "1001;1002;1003", 0, "1", 1, false);

        assertArrayEquals(new String[]{"1001", "1002", "1003"}, dh.getGroupMembers("g1"));
        assertNull(dh.getGroupMembers("unknown"));
        Group group = GroupLookup.findGroup("g1");
        assertEquals("Team", group.name);
        assertArrayEquals(new String[]{"1002", "1003"}, group.allOtherMembersNumberButMe);
        assertTrue(group.isEncrypted);
        assertFalse(group.isOpenGroup);
        assertNull(GroupLookup.findGroup("unknown"));
    }

    @Test
    public void leftGroupIsNoLongerActive() {
        dh.createGroup("g1", "Team", "1001;1002", 1, "2", 0, false);
        assertEquals(1, dh.getGroupMember("g1"));
        assertTrue(dh.isGroupLocationSharingEnabled("g1"));

        dh.deactivateGroup("g1");
        assertEquals(0, dh.getGroupMember("g1"));
        assertFalse(dh.isGroupLocationSharingEnabled("g1"));
        assertTrue(dh.groupExists("g1"));
    }
}
