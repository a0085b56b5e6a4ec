package com.elvalio.itelmobiledialer.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.database.Cursor;
import com.elvalio.itelmobiledialer.phonebook.ContactEntry;
import com.elvalio.itelmobiledialer.taskmanagement.TaskEntry;
import com.elvalio.itelmobiledialer.util.ContactHelper;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Contacts, blocked numbers and tasks through DataHelper as the app's callers use it. */
@RunWith(RobolectricTestRunner.class)
public class DataHelperDirectoryTest {
    private Application app;
    private DataHelper dh;

    @Before
    public void openTheAppsDatabase() {
        app = RuntimeEnvironment.getApplication();
        app.getSharedPreferences("PBXDialer", Context.MODE_PRIVATE).edit().putString("username", "1001").commit();
        dh = DataHelper.newInstance(app);
    }

    private static ContactEntry contact(String pin, String number, String name) {
        ContactEntry e = new ContactEntry();
        e.actualPin = pin;
        e.number = number;
        e.name = name;
        return e;
    }

    /** The dialpad's PresenceCache reads each subscribed contact's presence from the same rows the pickers list. */
    @Test
    public void subscribedContactsCarryTheirPresence() {
        dh.saveContacts(new ArrayList<>(Collections.singletonList(contact("1002", "+8801711000002", "Alice"))), "1001");
        dh.createSubscriber("1002");
        try (Cursor c = dh.getSubscribedContacts()) {
            assertTrue(c.moveToFirst());
            assertEquals("Alice", c.getString(c.getColumnIndex("name")));
            assertEquals(4, c.getInt(c.getColumnIndex("presencestate")));
        }
    }

    @Test
    public void contactIsFoundByPinOrNumberAndOwnNumberIsLeftOut() {
        // SignupManager stores the directory with the user's own number left out
        dh.saveContacts(new ArrayList<>(Arrays.asList(contact("1002", "+8801711000002", "Alice"),
                contact("1001", "+8801711000001", "Me"))), "1001");
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS);

        assertEquals("Alice", ContactHelper.getContactName(app, "1002"));
        assertEquals("Alice", dh.getContactByNumber("+8801711000002").name);
        assertNull(dh.getContactByNumber("1001"));
        assertNull(ContactHelper.getContactName(app, "1009"));
    }

    @Test
    public void blockListFollowsTheServersList() {
        dh.addBlockNumber("1002");
        dh.addBlockNumbers(new ArrayList<>(Arrays.asList("1003", "1002")));
        assertTrue(dh.isBlocked("1002"));
        assertEquals(2, dh.getBlockCount());
        assertFalse(dh.isLocationSharingEnabled("1002"));

        dh.removeUnlistedBlocks(new HashSet<>(Collections.singleton("1003")));
        assertFalse(dh.isBlocked("1002"));
        assertTrue(dh.isBlocked("1003"));
    }

    private static int count(Cursor c) {
        try {
            return c.getCount();
        } finally {
            c.close();
        }
    }

    @Test
    public void tasksAreListedByTheUsersRole() {
        TaskEntry.Task mine = new TaskEntry.Task("t1", "Report", "details", 1L, 2L, (short) 0, (short) 1, (short) -1,
                "1001", new ArrayList<>(Collections.singletonList("1002")), new ArrayList<String>(), TaskEntry.UserType.ASSIGNOR);
        TaskEntry.Task followed = new TaskEntry.Task("t2", "Audit", "details", 1L, 3L, (short) 0, (short) 1, (short) -1,
                "1005", new ArrayList<>(Collections.singletonList("1002")), new ArrayList<>(Collections.singletonList("1001")),
                TaskEntry.UserType.FOLLOWER);
        dh.saveTask(mine);
        dh.saveTask(followed);

        // TaskListFragment passes Task.userTypeRanks: 0 assignor, 1 assignee, 2 follower
        assertEquals(1, count(dh.getTasksByUserType(0)));
        assertEquals(0, count(dh.getTasksByUserType(1)));
        assertEquals(1, count(dh.getTasksByUserType(2)));

        mine.setTitle("Final report");
        dh.updateTask(mine, "t1");
        Cursor c = dh.getTaskById("t1");
        assertTrue(c.moveToFirst());
        assertEquals("Final report", c.getString(c.getColumnIndex("task_name")));
        assertEquals("1002,", c.getString(c.getColumnIndex("assignees_name")));
        c.close();
    }
}
