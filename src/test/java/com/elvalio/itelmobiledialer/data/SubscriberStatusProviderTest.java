package com.elvalio.itelmobiledialer.data;

import static org.junit.Assert.assertEquals;

import com.elvalio.itelmobiledialer.data.SubscriberStatusProvider.PresenceStatus;
import com.elvalio.itelmobiledialer.database.DataHelper;
import com.elvalio.itelmobiledialer.phonebook.ContactEntry;
import com.elvalio.itelmobiledialer.xdatabase.DatabaseManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The online dot of the contact lists reads the contact's stored presence state. */
@RunWith(RobolectricTestRunner.class)
public class SubscriberStatusProviderTest {
    @Test
    public void storedPresenceStateMapsToStatus() {
        DataHelper db = DataHelper.newInstance(RuntimeEnvironment.getApplication());
        db.saveContact(new ContactEntry("", "8801711000021", "Nila", "", "", "8801711000021", "", ""));
        db.saveContact(new ContactEntry("", "8801711000022", "Omar", "", "", "8801711000022", "", ""));
        DatabaseManager.getDatabase().getWritableDatabase().execSQL(
                "UPDATE contacts SET presencestate=? WHERE actual_pin=?", new Object[]{1, "8801711000021"});

        assertEquals(PresenceStatus.Online, SubscriberStatusProvider.getStatus("8801711000021"));
        assertEquals(PresenceStatus.Offline, SubscriberStatusProvider.getStatus("8801711000022"));
        assertEquals(PresenceStatus.Offline, SubscriberStatusProvider.getStatus("8801711000099"));
    }
}
