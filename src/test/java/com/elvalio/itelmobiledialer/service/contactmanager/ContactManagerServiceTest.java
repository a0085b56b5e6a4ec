package com.elvalio.itelmobiledialer.service.contactmanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.accounts.AbstractAccountAuthenticator;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Application;
import android.content.AbstractThreadedSyncAdapter;
import android.content.SyncResult;
import android.os.Bundle;
import android.os.Looper;
import com.elvalio.itelmobiledialer.data.UserSession;
import com.elvalio.itelmobiledialer.database.DataHelper;
import com.elvalio.itelmobiledialer.dialer.RootActivity;
import com.elvalio.itelmobiledialer.phonebook.ContactEntry;
import com.elvalio.itelmobiledialer.service.AccountAuthenticatorService;
import com.elvalio.itelmobiledialer.service.ContactsSyncAdapterService;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;
import android.content.ContentValues;
import android.content.Intent;
import android.provider.ContactsContract;
import com.elvalio.itelmobiledialer.testing.Engine;
import com.elvalio.itelmobiledialer.testing.PhoneBook;
import java.util.Map;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * ContactManagerService copies the app's contacts into the phone book on a reload (after
 * the switch's contact list, or a sync), ContactManagerServiceForMobile follows the phone book into
 * the app's contacts, and the account authenticator opens the login. Robolectric has no contacts
 * provider: testing.PhoneBook stands in under the contacts authority.
 */
@RunWith(RobolectricTestRunner.class)
public class ContactManagerServiceTest {
    private static void startWithPhoneBook(Application app) {
        PhoneBook.rows.clear();
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS);
        Robolectric.setupContentProvider(PhoneBook.class, ContactsContract.AUTHORITY);
        Robolectric.buildService(ContactManagerService.class, new Intent(app, ContactManagerService.class)).create().startCommand(0, 1);
    }

    /** A sync the system runs on the account asks for a reload naming no contact: every app contact is saved. */
    @Test
    public void syncAdapterReloadSavesEveryContact() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        app.getSharedPreferences("PBXDialer", 0).edit().putString("username", "1001").commit();
        DataHelper.getInstance(app).saveContact(new ContactEntry("", "1003", "Cy", "", "", "1003", "", ""));
        startWithPhoneBook(app);
        ContactsSyncAdapterService sync = Robolectric.buildService(ContactsSyncAdapterService.class).create().get();
        sync.onBind(new Intent("android.content.SyncAdapter"));
        AbstractThreadedSyncAdapter adapter = ReflectionHelpers.getStaticField(ContactsSyncAdapterService.class, "syncAdapter");
        adapter.onPerformSync(new Account("1001", app.getPackageName()), new Bundle(), ContactsContract.AUTHORITY, null, new SyncResult());
        shadowOf(Looper.getMainLooper()).idle();
        Engine.await(() -> PhoneBook.rows.stream().anyMatch(v -> "+1003".equals(v.getAsString(ContactsContract.CommonDataKinds.Phone.NUMBER))));
        ReflectionHelpers.setStaticField(DataHelper.class, "instance", null);
    }

    /** The device's phone book is read into the app's contacts at start and again when it changes; a new number becomes a contact. */
    @Test
    public void deviceContactsFollowedIntoAppContacts() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        DataHelper.getInstance(app).saveContact(new ContactEntry("", "1003", "Cy", "", "", "1003", "", ""));
        startWithPhoneBook(app);
        PhoneBook.phones.add(Map.of("_id", 1, "contact_id", 7, "data1", "1003", "starred", 1, "lookup", "lk7", "display_name", "Cy"));
        ContactManagerServiceForMobile watcher = Robolectric.buildService(ContactManagerServiceForMobile.class).create().startCommand(0, 1).get();
        String sql = "SELECT contact_id || '/' || is_favourite FROM contacts WHERE actual_pin='1003'";
        Engine.await(() -> "7/1".equals(Engine.query(sql)) && !watcher.loading);

        PhoneBook.phones.set(0, Map.of("_id", 1, "contact_id", 7, "data1", "1003", "starred", 0, "lookup", "lk7", "display_name", "Cy"));
        app.getContentResolver().notifyChange(ContactsContract.Contacts.CONTENT_URI, null);
        Engine.await(() -> "7/0".equals(Engine.query(sql)) && !watcher.loading);
        PhoneBook.add("Di", "555-0199");
        app.getContentResolver().notifyChange(ContactsContract.Contacts.CONTENT_URI, null);
        // designation and office are empty, not null, as the picker's rows read them
        Engine.await(() -> "Di".equals(Engine.query("SELECT name || designation || office_name FROM contacts WHERE processed_number='5550199'")));
        PhoneBook.phones.clear();
        ReflectionHelpers.setStaticField(DataHelper.class, "instance", null);
    }

    /** Adding an account of the app's type in the phone's settings opens the login screen. */
    @Test
    public void addAccountOpensLogin() throws Exception {
        AccountAuthenticatorService service = Robolectric.buildService(AccountAuthenticatorService.class).create().get();
        service.onBind(new Intent(AccountManager.ACTION_AUTHENTICATOR_INTENT));
        AbstractAccountAuthenticator authenticator = ReflectionHelpers.getStaticField(AccountAuthenticatorService.class, "authenticator");
        Intent login = authenticator.addAccount(null, service.getPackageName(), null, null, null).getParcelable(AccountManager.KEY_INTENT);
        assertEquals("LOGIN", login.getAction());
        assertEquals(RootActivity.class.getName(), login.getComponent().getClassName());
    }

    @Test
    public void copiesServerContactsIntoPhoneBook() throws Exception {
        try (Engine engine = new Engine().start()) {
            startWithPhoneBook(engine.app);

            engine.broadcast(new Intent("GET_CONTACT_LIST_ACTION"));
            Engine.await(() -> Engine.query("SELECT name FROM contacts WHERE actual_pin='1002'") != null);
            // What SignupManager sends 15 s after the list arrived.
            engine.broadcast(new Intent("reload_contacts_action").putExtra("reload_contacts", new String[]{"1002"}));
            Engine.await(() -> PhoneBook.rows.stream().anyMatch(v -> "+1002".equals(v.getAsString(ContactsContract.RawContacts.SYNC1))));
            ContentValues raw = PhoneBook.rows.stream().filter(v -> v.containsKey(ContactsContract.RawContacts.SYNC1)).findFirst().get();
            assertEquals("1001", raw.getAsString(ContactsContract.RawContacts.ACCOUNT_NAME));
            assertEquals(engine.app.getPackageName(), raw.getAsString(ContactsContract.RawContacts.ACCOUNT_TYPE));
            Engine.await(() -> PhoneBook.rows.stream().anyMatch(v -> "+1002".equals(v.getAsString(ContactsContract.CommonDataKinds.Phone.NUMBER))));
        }
    }

    /** Once the whole list has arrived, SignupManager saves the sync time and asks for the reload itself. */
    @Test
    public void completeContactListEndsInAReload() throws Exception {
        try (Engine engine = new Engine().start()) {
            startWithPhoneBook(engine.app);
            engine.broadcast(new Intent("GET_CONTACT_LIST_ACTION"));
            Engine.await(() -> PhoneBook.rows.stream().anyMatch(v -> "+1002".equals(v.getAsString(ContactsContract.RawContacts.SYNC1))));
            assertTrue(UserSession.getLastSyncTime() > 0);
        }
    }
}
