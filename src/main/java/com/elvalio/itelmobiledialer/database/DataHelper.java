package com.elvalio.itelmobiledialer.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.Telephony;
import android.telephony.SmsMessage;
import android.text.TextUtils;
import android.util.Log;

import com.elvalio.itelmobiledialer.data.UserSession;
import com.elvalio.itelmobiledialer.e2eencryption.KeyBundle;
import com.elvalio.itelmobiledialer.ims.helper.ImMessage;
import com.elvalio.itelmobiledialer.ims.mimeType.MimeDetector;
import com.elvalio.itelmobiledialer.phonebook.ContactEntry;
import com.elvalio.itelmobiledialer.taskmanagement.TaskEntry;
import com.elvalio.itelmobiledialer.util.DialerUtils;
import com.elvalio.itelmobiledialer.xdatabase.DatabaseManager;
import com.elvalio.itelmobiledialer.xdatabase.UriConstants;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;

/**
 * The app's read and write facade over its SQLite database (pbx.db, schema in
 * DatabaseOpenHelper). One instance serves the whole process; it shares the open helper with
 * xdatabase.DatabaseManager and tells observers of the URIs below after each write.
 */
public final class DataHelper {
    private static final String TAG = "DataHelper";

    /** Notified when contacts, subscribers, presence, favourites or blocked numbers change. */
    public static final Uri CONTACT_URI = UriConstants.contactsUri;
    /** Notified when messages or group messages change. */
    public static final Uri messagesUri = UriConstants.messagesUri;
    /** Notified with CONTACT_URI; the contact and block lists observe it. */
    public static final Uri subscriberUri = UriConstants.subscriberUri;
    /** Notified with CONTACT_URI and when groups change; the block list and group cache observe it. */
    public static final Uri groupsUri = UriConstants.groupsUri;
    /** Notified when tasks change. */
    public static final Uri tasksUri = UriConstants.tasksUri;
    /** Notified when the favourites (preference_table) change. */
    public static final Uri preferenceUri = UriConstants.preferenceTableUri;

    private static DataHelper instance;

    private final Context context;
    private final SQLiteDatabase db;

    private DataHelper(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        DatabaseManager.initialize(this.context);
        this.db = DatabaseManager.getDatabase().getWritableDatabase();
    }

    /** The shared instance, created on first use. */
    public static synchronized DataHelper getInstance(Context context) {
        if (instance == null) {
            instance = new DataHelper(context);
        }
        return instance;
    }

    /** The shared instance once some caller has created it with a context; else null. */
    public static DataHelper getDefaultInstance() {
        return instance;
    }

    /** Same as getDefaultInstance: the instance made earlier by getInstance. */
    public static DataHelper getExistingInstance() {
        return instance;
    }

    /**
     * Drops the shared instance and opens a fresh one, for use after the database file was
     * replaced (backup restore).
     */
    public static synchronized DataHelper newInstance(Context context) {
        instance = null;
        DatabaseManager.reopen(context);
        return getInstance(context);
    }

    // ---------------------------------------------------------------- small helpers

    private void notifyUri(Uri uri) {
        context.getContentResolver().notifyChange(uri, null);
    }

    private void notifyContacts() {
        notifyUri(CONTACT_URI);
        notifyUri(subscriberUri);
        notifyUri(groupsUri);
    }

    private void notifyMessages() {
        notifyUri(messagesUri);
    }

    private Cursor query(String sql, String... args) {
        return db.rawQuery(sql, args);
    }

    private String queryString(String sql, String... args) {
        Cursor c = null;
        try {
            c = db.rawQuery(sql, args);
            if (c.moveToFirst()) {
                return c.getString(0);
            }
        } catch (Exception e) {
            Log.e(TAG, "" + e.getMessage());
        } finally {
            if (c != null) c.close();
        }
        return null;
    }

    private long queryLong(long fallback, String sql, String... args) {
        Cursor c = null;
        try {
            c = db.rawQuery(sql, args);
            if (c.moveToFirst() && !c.isNull(0)) {
                return c.getLong(0);
            }
        } catch (Exception e) {
            Log.e(TAG, "" + e.getMessage());
        } finally {
            if (c != null) c.close();
        }
        return fallback;
    }

    private boolean exists(String sql, String... args) {
        Cursor c = null;
        try {
            c = db.rawQuery(sql, args);
            return c.moveToFirst();
        } catch (Exception e) {
            Log.e(TAG, "" + e.getMessage());
            return false;
        } finally {
            if (c != null) c.close();
        }
    }

    private int update(String table, ContentValues values, String where, String... args) {
        try {
            return db.update(table, values, where, args);
        } catch (Exception e) {
            Log.e(TAG, "" + e.getMessage());
            return 0;
        }
    }

    private int delete(String table, String where, String... args) {
        try {
            return db.delete(table, where, args);
        } catch (Exception e) {
            Log.e(TAG, "" + e.getMessage());
            return 0;
        }
    }

    private static ContentValues values(String column, Object value) {
        ContentValues values = new ContentValues();
        put(values, column, value);
        return values;
    }

    private static void put(ContentValues values, String column, Object value) {
        if (value == null) values.putNull(column);
        else if (value instanceof Integer) values.put(column, (Integer) value);
        else if (value instanceof Long) values.put(column, (Long) value);
        else if (value instanceof Short) values.put(column, (Short) value);
        else values.put(column, value.toString());
    }

    /** "?,?,?" with one mark per item, for an IN list whose values go in as bind arguments. */
    private static String marks(int count) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < count; i++) sb.append(i == 0 ? "?" : ",?");
        return sb.toString();
    }

    private static String[] concat(String[] a, String... b) {
        String[] out = new String[a.length + b.length];
        System.arraycopy(a, 0, out, 0, a.length);
        System.arraycopy(b, 0, out, a.length, b.length);
        return out;
    }

    private static String[] array(Collection<String> items) {
        return items == null ? new String[0] : items.toArray(new String[0]);
    }

    private static String like(String key) {
        return "%" + (key == null ? "" : key) + "%";
    }

    private static String table(boolean group) {
        return group ? "group_messages" : "messages";
    }

    // ---------------------------------------------------------------- contacts

    private static final String CONTACT_ORDER =
            " ORDER BY (case when name is null or name = '' then 1 else 0 end), name COLLATE LOCALIZED ASC";
    private static final String CONTACT_MATCH =
            " (name like ? OR number like ? OR processed_number like ? OR designation like ? OR office_name like ?)";

    private static String[] contactArgs(String key) {
        String k = like(key);
        return new String[]{k, k, k, k, k};
    }

    /** Every directory contact, one row per pin, named ones first. */
    public Cursor getAllContacts() {
        return query("SELECT *, number AS subscribed_number FROM contacts GROUP BY actual_pin" + CONTACT_ORDER);
    }

    /** Contacts whose name, number, designation or office contains key. */
    public Cursor searchContacts(String key) {
        return DatabaseManager.ContactStore.ContactQueries.queryContactByNumber(key == null ? "" : key);
    }

    /** Contacts whose pin is one of pins and whose name, number, designation or office contains key. */
    public Cursor searchContacts(String key, String[] pins) {
        return query("SELECT * FROM contacts WHERE actual_pin IN (" + marks(pins.length) + ") AND" + CONTACT_MATCH
                + " GROUP BY actual_pin" + CONTACT_ORDER, concat(pins, contactArgs(key)));
    }

    /** Contacts that are signed-up app users (buddies). */
    public Cursor getBuddyContacts() {
        return query("SELECT *, processed_number AS subscribed_number FROM contacts WHERE isSignedUp=1 GROUP BY actual_pin" + CONTACT_ORDER);
    }

    /** Buddy contacts matching key. */
    public Cursor searchBuddyContacts(String key) {
        return query("SELECT *, processed_number AS subscribed_number FROM contacts WHERE isSignedUp=1 AND" + CONTACT_MATCH + " GROUP BY actual_pin" + CONTACT_ORDER,
                contactArgs(key));
    }

    /** Contacts that have a subscriber row (subscribed for presence). */
    public Cursor getSubscribedContacts() {
        // the contact search's rows for every subscriber, with the subscriber's presence (PresenceCache reads it)
        return query("SELECT contacts.name AS name, contacts.number AS number, contacts.actual_pin AS actual_pin, contacts.office_name AS office_name,"
                + " contacts.designation AS designation, contacts._id AS _id, contacts.is_favourite AS is_favourite, contacts.contact_id AS contact_id,"
                + " contacts.processed_number AS processed_number, contacts.lookup_key AS lookup_key, contacts.photo_uri AS photo_uri,"
                + " (case when contacts.name = '' then 1 else 0 end) AS sort, subscriber.number AS subscribed_number,"
                + " subscriber.presencestate AS presencestate, subscriber.presencenote AS presencenote"
                + " FROM subscriber LEFT JOIN contacts ON subscriber.number = contacts.processed_number WHERE contacts.name IS NOT null"
                + " GROUP BY processed_number ORDER BY sort, contacts.name COLLATE LOCALIZED ASC, contacts.designation COLLATE LOCALIZED ASC");
    }

    /** Subscribed contacts matching key. */
    public Cursor searchSubscribedContacts(String key) {
        return DatabaseManager.ContactStore.ContactQueries.queryContactByProcessedNumber(key == null ? "" : key);
    }

    /** Contacts with no subscriber row, the ones reached by SMS. */
    public Cursor getContactsNotSubscribed() {
        return query("SELECT * FROM contacts WHERE processed_number NOT IN (SELECT number FROM subscriber)"
                + " GROUP BY actual_pin" + CONTACT_ORDER);
    }

    /** Not-subscribed contacts matching key. */
    public Cursor searchContactsNotSubscribed(String key) {
        return query("SELECT * FROM contacts WHERE processed_number NOT IN (SELECT number FROM subscriber) AND"
                + CONTACT_MATCH + " GROUP BY actual_pin" + CONTACT_ORDER, contactArgs(key));
    }

    /** All contacts with their presence columns. */
    public Cursor getContactsWithPresence() {
        return getAllContacts();
    }

    /** Contacts with presence, matching key. */
    public Cursor searchContactsWithPresence(String key) {
        return query("SELECT * FROM contacts WHERE" + CONTACT_MATCH + " GROUP BY actual_pin" + CONTACT_ORDER, contactArgs(key));
    }

    /** Contacts whose pin is not in pins (pins already shown elsewhere, e.g. favourites). */
    public Cursor getContactsExcluding(ArrayList<String> pins) {
        String[] p = array(pins);
        return query("SELECT * FROM contacts WHERE actual_pin NOT IN (" + marks(p.length) + ") GROUP BY actual_pin" + CONTACT_ORDER, p);
    }

    /** Buddy contacts whose pin is not in pins (people not yet picked). */
    public Cursor getBuddyContactsExcluding(ArrayList<String> pins) {
        String[] p = array(pins);
        return query("SELECT *, processed_number AS subscribed_number FROM contacts WHERE isSignedUp=1 AND actual_pin NOT IN (" + marks(p.length) + ") GROUP BY actual_pin"
                + CONTACT_ORDER, p);
    }

    /** Contacts matching key whose pin is not in pins. */
    public Cursor searchContactsExcluding(String key, ArrayList<String> pins) {
        String[] p = array(pins);
        return query("SELECT * FROM contacts WHERE actual_pin NOT IN (" + marks(p.length) + ") AND" + CONTACT_MATCH
                + " GROUP BY actual_pin" + CONTACT_ORDER, concat(p, contactArgs(key)));
    }

    /** Buddy contacts matching key whose pin is not in pins. */
    public Cursor searchContactsExcluding(ArrayList<String> pins, String key) {
        String[] p = array(pins);
        return query("SELECT *, processed_number AS subscribed_number FROM contacts WHERE isSignedUp=1 AND actual_pin NOT IN (" + marks(p.length) + ") AND" + CONTACT_MATCH
                + " GROUP BY actual_pin" + CONTACT_ORDER, concat(p, contactArgs(key)));
    }

    /** The whole contacts table, for copying into the phone book. */
    public Cursor getContactsCursor() {
        return query("SELECT * FROM contacts");
    }

    /** The contacts with these pins (group members), named ones first. */
    public Cursor getSubscriberCursorForNumbers(String[] pins) {
        return query("SELECT * FROM contacts WHERE actual_pin IN (" + marks(pins.length) + ") GROUP BY actual_pin" + CONTACT_ORDER, pins);
    }

    /** Presence state and note of the contact with this pin. */
    public Cursor getPresenceNote(String pin) {
        return query("SELECT _id, actual_pin, presencestate, presencenote, last_online_time FROM contacts WHERE actual_pin=?",
                String.valueOf(pin));
    }

    /** The name stored for each number (the number itself when none), in the same order. */
    public ArrayList<String> getNamesForNumbers(String[] numbers) {
        ArrayList<String> names = new ArrayList<>();
        if (numbers == null) return names;
        for (String number : numbers) {
            String name = queryString("SELECT name FROM contacts WHERE actual_pin=? OR processed_number=? OR number=? LIMIT 1",
                    String.valueOf(number), String.valueOf(number), String.valueOf(number));
            names.add(TextUtils.isEmpty(name) ? number : name);
        }
        return names;
    }

    private static ContactEntry toContactEntry(Cursor c) {
        ContactEntry entry = new ContactEntry();
        entry.name = c.getString(c.getColumnIndex("name"));
        entry.number = c.getString(c.getColumnIndex("number"));
        entry.actualPin = c.getString(c.getColumnIndex("actual_pin"));
        entry.processedNumber = c.getString(c.getColumnIndex("processed_number"));
        entry.designation = c.getString(c.getColumnIndex("designation"));
        entry.officeName = c.getString(c.getColumnIndex("office_name"));
        entry.email = c.getString(c.getColumnIndex("email"));
        entry.imageHash = c.getString(c.getColumnIndex("subscriberimagehash"));
        return entry;
    }

    private ContactEntry findContact(String where, String... args) {
        Cursor c = null;
        try {
            c = db.rawQuery("SELECT * FROM contacts WHERE " + where + " LIMIT 1", args);
            return c.moveToFirst() ? toContactEntry(c) : null;
        } catch (Exception e) {
            Log.e(TAG, "" + e.getMessage());
            return null;
        } finally {
            if (c != null) c.close();
        }
    }

    /** The contact with this pin, or null. */
    public ContactEntry findContactByPin(String pin) {
        return findContact("actual_pin=?", String.valueOf(pin));
    }

    /** The contact whose pin, number or processed number is number, or null. */
    public ContactEntry getContactByNumber(String number) {
        String n = String.valueOf(number);
        return findContact("actual_pin=? OR number=? OR processed_number=?", n, n, n);
    }

    /** Same as getContactByNumber. */
    public ContactEntry getContactEntry(String number) {
        return getContactByNumber(number);
    }

    private static ContentValues contactValues(ContactEntry entry) {
        ContentValues v = new ContentValues();
        String pin = TextUtils.isEmpty(entry.actualPin) ? entry.number : entry.actualPin;
        v.put("actual_pin", pin);
        v.put("number", entry.number == null ? "" : entry.number);
        v.put("processed_number", TextUtils.isEmpty(entry.processedNumber) ? pin : entry.processedNumber);
        v.put("name", entry.name);
        v.put("designation", entry.designation);
        v.put("office_name", entry.officeName);
        v.put("email", entry.email == null ? "" : entry.email);
        if (!TextUtils.isEmpty(entry.imageHash)) v.put("subscriberimagehash", entry.imageHash);
        return v;
    }

    private void saveContactRow(ContactEntry entry) {
        ContentValues v = contactValues(entry);
        if (update("contacts", v, "actual_pin=?", v.getAsString("actual_pin")) == 0) {
            db.insert("contacts", null, v);
        }
    }

    /** Stores one directory contact (insert, or update the row with its pin). */
    public void saveContact(ContactEntry entry) {
        if (entry == null) return;
        saveContactRow(entry);
        notifyContacts();
    }

    /** Stores directory contacts in one transaction, leaving out the user's own number. */
    public void saveContacts(ArrayList<ContactEntry> entries, String myNumber) {
        if (entries == null) return;
        db.beginTransaction();
        try {
            for (ContactEntry entry : entries) {
                if (entry == null) continue;
                if (myNumber != null && (myNumber.equals(entry.actualPin) || myNumber.equals(entry.number))) continue;
                saveContactRow(entry);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        notifyContacts();
    }

    /** Deletes directory contacts whose pin is not among pins. */
    public void deleteContactsNotIn(HashSet<String> pins) {
        String[] p = array(pins);
        delete("contacts", "actual_pin NOT IN (" + marks(p.length) + ")", p);
        notifyContacts();
    }

    /**
     * Copies phone-book lookup keys, ids, photos and stars onto the contacts with the same number;
     * a phone-book number that no contact has is added as a contact. Returns the rows written.
     */
    public int reloadContactTable(Cursor phoneCursor) {
        int written = 0;
        if (phoneCursor == null || !phoneCursor.moveToFirst()) return 0;
        db.beginTransaction();
        try {
            do {
                String number = phoneCursor.getString(phoneCursor.getColumnIndex("data1"));
                if (TextUtils.isEmpty(number)) continue;
                String digits = number.replaceAll("[^0-9+]", "");
                ContentValues v = new ContentValues();
                v.put("contact_id", phoneCursor.getString(phoneCursor.getColumnIndex("contact_id")));
                v.put("lookup_key", phoneCursor.getString(phoneCursor.getColumnIndex("lookup")));
                int photo = phoneCursor.getColumnIndex("photo_uri");
                if (photo >= 0) v.put("photo_uri", phoneCursor.getString(photo));
                v.put("is_favourite", phoneCursor.getInt(phoneCursor.getColumnIndex("starred")));
                int updated = update("contacts", v, "number=? OR processed_number=?", digits, digits);
                if (updated == 0) {
                    v.put("name", phoneCursor.getString(phoneCursor.getColumnIndex("display_name")));
                    v.put("number", number);
                    v.put("processed_number", digits);
                    v.put("actual_pin", digits);
                    v.put("designation", "");
                    v.put("office_name", "");
                    updated = db.insert("contacts", null, v) == -1 ? 0 : 1;
                }
                written += updated;
            } while (phoneCursor.moveToNext());
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        notifyContacts();
        return written;
    }

    // ---------------------------------------------------------------- favourites (preference_table)

    /** All favourites. */
    public Cursor getPreferenceCursor() {
        return query("SELECT * FROM preference_table ORDER BY name COLLATE LOCALIZED ASC");
    }

    /** The pins of all favourites. */
    public ArrayList<String> getPreferencePins() {
        ArrayList<String> pins = new ArrayList<>();
        Cursor c = query("SELECT actual_pin FROM preference_table");
        try {
            while (c.moveToNext()) pins.add(c.getString(0));
        } finally {
            c.close();
        }
        return pins;
    }

    /** True when the pin is a favourite. */
    public boolean existsInPreferences(String pin) {
        return exists("SELECT _id FROM preference_table WHERE actual_pin=?", String.valueOf(pin));
    }

    /** Removes the pin from the favourites. */
    public void deletePreference(String pin) {
        delete("preference_table", "actual_pin=?", String.valueOf(pin));
        notifyUri(preferenceUri);
        notifyContacts();
    }

    /** Adds the contact to the favourites (replacing a row with the same pin). */
    public void addFavorite(ContactEntry entry) {
        if (entry == null) return;
        ContentValues v = contactValues(entry);
        v.put("is_favourite", 1);
        db.insertWithOnConflict("preference_table", null, v, SQLiteDatabase.CONFLICT_REPLACE);
        notifyUri(preferenceUri);
        notifyContacts();
    }

    // ---------------------------------------------------------------- subscribers

    /** Adds a subscriber row for number (an app user whose presence is followed). */
    public void createSubscriber(String number) {
        if (TextUtils.isEmpty(number)) return;
        ContentValues v = new ContentValues();
        v.put("number", number);
        v.put("lookup_key", number);
        db.insertWithOnConflict("subscriber", null, v, SQLiteDatabase.CONFLICT_IGNORE);
        notifyContacts();
    }

    /** Same as createSubscriber, and records now as the peer's last online time. */
    public void markPeerActive(String number) {
        createSubscriber(number);
        update("subscriber", values("last_online_time", System.currentTimeMillis()), "number=?", number);
        update("contacts", values("isSignedUp", 1), "actual_pin=? OR processed_number=?", number, number);
    }

    /** Stores the presence state that the switch's NOTIFY gave number (the contact lists read it). */
    public void updatePresence(String number, int state) {
        update("subscriber", values("presencestate", state), "number=?", number);
        update("contacts", values("presencestate", state), "actual_pin=? OR processed_number=?", number, number);
        notifyContacts();
    }

    /** Deletes subscriber rows whose number contains number. */
    public void deleteSubscriber(String number) {
        delete("subscriber", "number LIKE ?", like(number));
        notifyContacts();
    }

    /** True when some subscriber number contains number. */
    public boolean hasSubscriberContaining(String number) {
        return exists("SELECT number FROM subscriber WHERE number LIKE ?", like(number));
    }

    /** True when some subscriber number ends with number. */
    public boolean hasSubscriberEndingWith(String number) {
        if (TextUtils.isEmpty(number)) return false;
        return exists("SELECT number FROM subscriber WHERE number LIKE ?", "%" + number);
    }

    /** Stores the picture hash for the subscriber with this number. */
    public void updateSubscriber(String number, String imageHash) {
        update("subscriber", values("subscriberimagehash", imageHash), "number=?", String.valueOf(number));
        update("contacts", values("subscriberimagehash", imageHash), "actual_pin=?", String.valueOf(number));
        notifyContacts();
    }

    /** True when a public key and seed are stored for this buddy. */
    public boolean hasSubscriberKeys(String buddy) {
        return exists("SELECT number FROM subscriber WHERE number=? AND buddy_public_key<>'' AND buddy_seed<>''",
                String.valueOf(buddy));
    }

    /** The buddy's public key and seed (nonce carries the seed too); fields null when unknown. */
    public KeyBundle getBuddyKeys(String buddy) {
        KeyBundle keys = new KeyBundle();
        Cursor c = query("SELECT buddy_public_key, buddy_seed FROM subscriber WHERE number=?", String.valueOf(buddy));
        try {
            if (c.moveToFirst()) {
                keys.publicKey = TextUtils.isEmpty(c.getString(0)) ? null : c.getString(0);
                keys.seed = TextUtils.isEmpty(c.getString(1)) ? null : c.getString(1);
                keys.nonce = keys.seed;
            }
        } finally {
            c.close();
        }
        return keys;
    }

    /** Stores the buddy's public key and seed. */
    public void updateBuddyKeys(String buddy, String publicKey, String seed) {
        createSubscriber(buddy);
        ContentValues v = new ContentValues();
        v.put("buddy_public_key", publicKey);
        v.put("buddy_seed", seed);
        update("subscriber", v, "number=?", buddy);
    }

    // ---------------------------------------------------------------- blocked numbers

    /** True when number is blocked. */
    public boolean isBlocked(String number) {
        return DatabaseManager.BlockStore.BlockQueries.isBlocked(number);
    }

    /** Same as isBlocked. */
    public boolean isBlockedNumber(String number) {
        return isBlocked(number);
    }

    /** Blocks number. */
    public void addBlockNumber(String number) {
        if (TextUtils.isEmpty(number)) return;
        db.insertWithOnConflict("block", null, values("number", number), SQLiteDatabase.CONFLICT_IGNORE);
        notifyContacts();
    }

    /** Blocks each number of the list. */
    public void addBlockNumbers(ArrayList<String> numbers) {
        if (numbers == null) return;
        for (String number : numbers) {
            if (!TextUtils.isEmpty(number)) {
                db.insertWithOnConflict("block", null, values("number", number), SQLiteDatabase.CONFLICT_IGNORE);
            }
        }
        notifyContacts();
    }

    /** Unblocks number. */
    public void removeBlockNumber(String number) {
        delete("block", "number=?", String.valueOf(number));
        notifyContacts();
    }

    /** Same as removeBlockNumber. */
    public void deleteBlockContact(String number) {
        removeBlockNumber(number);
    }

    /** Unblocks every number not in numbers (the server's block list). */
    public void removeUnlistedBlocks(HashSet<String> numbers) {
        String[] n = array(numbers);
        delete("block", "number NOT IN (" + marks(n.length) + ")", n);
        notifyContacts();
    }

    private static final String BLOCK_LIST = "SELECT b._id AS _id, b.number AS number, c.name AS name,"
            + " c.processed_number AS processed_number, c.photo_uri AS photo_uri, c.contact_id AS contact_id,"
            + " c.actual_pin AS actual_pin FROM block b LEFT JOIN contacts c ON b.number=replace(c.actual_pin, '+', '')";

    /** Blocked numbers (digits alone, as the block requests send them) with the contact name and photo where known. */
    public Cursor getBlockList() {
        return query(BLOCK_LIST + " GROUP BY b.number ORDER BY name COLLATE LOCALIZED ASC");
    }

    /** Blocked numbers whose number or name contains key. */
    public Cursor searchBlockList(String key) {
        return query(BLOCK_LIST + " WHERE b.number LIKE ? OR c.name LIKE ? GROUP BY b.number ORDER BY name COLLATE LOCALIZED ASC",
                like(key), like(key));
    }

    /** How many numbers are blocked. */
    public int getBlockCount() {
        return (int) queryLong(0, "SELECT count(*) FROM block");
    }

    // ---------------------------------------------------------------- call log

    /** Logs one finished call: type 0 outgoing, 1 incoming, 2 missed; date and duration in ms. */
    public void addCallLog(String number, int type, long date, long duration, boolean video, String recordedFilePath) {
        ContentValues v = new ContentValues();
        v.put("number", number);
        v.put("type", type);
        v.put("date", date);
        v.put("duration", duration);
        v.put("is_video_call", video ? 1 : 0);
        v.put("call_recorded_file_path", recordedFilePath == null ? "" : recordedFilePath);
        insertRow("log", v);
        notifyUri(UriConstants.callLogUri);
    }

    /** Deletes the whole call log. */
    public void clearLog() {
        delete("log", null);
        notifyUri(UriConstants.callLogUri);
    }

    /** Deletes the missed calls (type 2). */
    public void deleteLogByType() {
        delete("log", "type=2");
        notifyUri(UriConstants.callLogUri);
    }

    /** Deletes the call log row with this id (the dialogs' delete and delete-and-block pass the row id). */
    public void deleteLogEntries(String callLogId) {
        delete("log", "_id=?", String.valueOf(callLogId));
        notifyUri(UriConstants.callLogUri);
    }

    /** Forgets the recording file of the call log row with this id. */
    public void clearRecordedFilePath(String callLogId) {
        update("log", values("call_recorded_file_path", ""), "_id=?", String.valueOf(callLogId));
        notifyUri(UriConstants.callLogUri);
    }

    /** The number of the newest call log row, "" when the log is empty. */
    public String getLastLogNumber() {
        String number = queryString("SELECT number FROM log ORDER BY date DESC LIMIT 1");
        return number == null ? "" : number;
    }

    // ---------------------------------------------------------------- messages

    private ContentValues messageValues(ChatMessage m, boolean group) {
        ContentValues v = new ContentValues();
        v.put("callerid", m.callId);
        v.put("number", m.number == null ? "" : m.number);
        if (group) v.put("groupid", m.groupId == null ? "" : m.groupId);
        v.put("messagetype", m.direction);
        v.put("deliverystatus", m.status);
        v.put("date", m.timestamp);
        v.put("received", System.currentTimeMillis());
        v.put("messagecontent", m.content == null ? "" : m.content);
        v.put("notification", m.unseen);
        v.put("editcount", m.editCount);
        v.put("futuresendtime", m.futureTimestamp);
        v.put("file_path", m.filePath == null ? "" : m.filePath);
        v.put("burn_time", m.burnAfterSeconds > 0 ? String.valueOf(m.burnAfterSeconds) : "");
        v.put("is_encrypted", m.e2e);
        v.put("is_decrypted", m.decrypted);
        v.put("broadcast_id", m.broadcastId);
        v.put("long_message", m.rawContent);
        v.put("mime_type", m.mimeType != null ? m.mimeType : MimeDetector.getMimeType(m.content).toString());
        v.put("ocid", m.ocid);
        v.put("qcid", m.qcid);
        v.put("quote_preview_content", m.quotedContent);
        v.put("quote_file_path", m.quotedFilePath);
        v.put("quote_from_user", m.originator);
        if (group) v.put("is_task_message", m.isTask ? 1 : 0);
        return v;
    }

    private void insertRow(String table, ContentValues v) {
        try {
            db.insertWithOnConflict(table, null, v, SQLiteDatabase.CONFLICT_REPLACE);
        } catch (Exception e) {
            Log.e(TAG, "" + e.getMessage());
        }
    }

    /** Stores a one-to-one message (replacing the row with the same call id). */
    public void insertMessage(ChatMessage message) {
        insertRow("messages", messageValues(message, false));
        notifyMessages();
    }

    /** Stores a group message (replacing the row with the same call id). */
    public void insertGroupMessage(ChatMessage message) {
        insertRow("group_messages", messageValues(message, true));
        notifyMessages();
    }

    private ContentValues recordValues(MessageRow r, boolean group) {
        ContentValues v = new ContentValues();
        v.put("callerid", r.callerId);
        v.put("number", r.number == null ? "" : r.number);
        if (group) v.put("groupid", r.groupId == null ? "" : r.groupId);
        v.put("messagetype", r.messageType);
        v.put("deliverystatus", r.deliveryStatus);
        long date = r.date != 0 ? r.date : r.time;
        v.put("date", date);
        v.put("received", r.serverTime != 0 ? r.serverTime : date);
        v.put("messagecontent", r.content == null ? "" : r.content);
        v.put("notification", r.readStatus);
        v.put("editcount", r.editCount);
        v.put("file_path", r.filePath == null ? "" : r.filePath);
        v.put("is_encrypted", r.isEncrypted);
        v.put("is_im_ready_for_view", r.isView);
        v.put("futuresendtime", r.viewTime);
        return v;
    }

    /** Stores a one-to-one message record (history fetch, file messages). */
    public void insertMessage(MessageRow record) {
        insertRow("messages", recordValues(record, false));
        notifyMessages();
    }

    /** Stores a group message record. */
    public void insertGroupMessage(MessageRow record) {
        insertRow("group_messages", recordValues(record, true));
        notifyMessages();
    }

    /** Stores fetched one-to-one history in one transaction. */
    public void insertMessages(ArrayList<MessageRow> records) {
        insertRecords(records, false);
    }

    /** Stores fetched group history in one transaction. */
    public void insertGroupMessages(ArrayList<MessageRow> records) {
        insertRecords(records, true);
    }

    private void insertRecords(ArrayList<MessageRow> records, boolean group) {
        if (records == null || records.isEmpty()) return;
        db.beginTransaction();
        try {
            for (MessageRow r : records) {
                if (r != null) insertRow(table(group), recordValues(r, group));
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        notifyMessages();
    }

    /** True when a one-to-one message with the record's call id is stored. */
    public boolean existsMessage(MessageRow record) {
        return exists("SELECT callerid FROM messages WHERE callerid=?", String.valueOf(record.callerId));
    }

    /** True when a group message with the record's call id is stored. */
    public boolean existsGroupMessage(MessageRow record) {
        return exists("SELECT callerid FROM group_messages WHERE callerid=?", String.valueOf(record.callerId));
    }

    /**
     * Stores an SMS: direction is 1 for a received one, else sent (0 from the phone, 2 through the
     * SMS server); a group SMS's row goes to that group's chat.
     */
    public void storeMessage(SmsRecord sms) {
        ContentValues v = new ContentValues();
        v.put("callerid", TextUtils.isEmpty(sms.callerId) ? sms.number + sms.date : sms.callerId);
        // the SMS server's destination list ends with a comma, "123," for one number
        v.put("number", sms.number == null ? "" : sms.number.replaceAll(",+$", ""));
        // SMS rows are types 4 (received) and 3 (sent), as the chat list and bubbles tell them from IM rows
        v.put("messagetype", sms.direction == 1 ? 4 : 3);
        v.put("deliverystatus", sms.direction == 0 ? 1 : 200);
        v.put("date", sms.date);
        v.put("received", sms.date);
        // delay is a server-routed SMS's delay: until then it waits among the chat's scheduled messages
        v.put("futuresendtime", sms.delay > 0 ? sms.date + sms.delay : 0);
        v.put("messagecontent", sms.content == null ? "" : sms.content);
        v.put("notification", sms.direction == 1 ? 1 : 0);
        if (TextUtils.isEmpty(sms.groupId)) {
            insertRow("messages", v);
        } else {
            v.put("groupid", sms.groupId);
            insertRow("group_messages", v);
        }
        notifyMessages();
    }

    /** The SMS stored under callerId (number, content and date), or null. */
    public SmsRecord getMessageByCallerId(String callerId) {
        Cursor c = query("SELECT number, messagecontent, date FROM messages WHERE callerid=?", String.valueOf(callerId));
        try {
            if (!c.moveToFirst()) return null;
            SmsRecord b = new SmsRecord();
            b.number = c.getString(0);
            b.content = c.getString(1);
            b.date = c.getLong(2);
            b.callerId = callerId;
            return b;
        } finally {
            c.close();
        }
    }

    /**
     * An edited server-routed SMS: the message whose request id (or query id) is content takes
     * the new text (editedContent) and edit count; groupId names the group of a group SMS.
     */
    public void updateMessageContent(SmsRecord sms, int editCount) {
        ContentValues v = new ContentValues();
        v.put("messagecontent", sms.editedContent);
        v.put("editcount", editCount);
        update(TextUtils.isEmpty(sms.groupId) ? "messages" : "group_messages", v, "callerid=? OR query_id=?",
                String.valueOf(sms.content), String.valueOf(sms.content));
        notifyMessages();
    }

    /** Stores received SMS parts as one incoming message; notify 1 marks it unread. */
    public void insertSmsMessage(SmsMessage[] parts, int notify) {
        if (parts == null || parts.length == 0 || parts[0] == null) return;
        StringBuilder body = new StringBuilder();
        for (SmsMessage part : parts) {
            if (part != null && part.getMessageBody() != null) body.append(part.getMessageBody());
        }
        String from = parts[0].getOriginatingAddress();
        long time = parts[0].getTimestampMillis();
        ContentValues v = new ContentValues();
        v.put("number", from == null ? "" : from);
        v.put("type", 1);
        v.put("date", time);
        v.put("content", body.toString());
        db.insert("sms_log", null, v);
        ContentValues m = new ContentValues();
        m.put("callerid", from + time + DialerUtils.randomNonNegativeInt());
        m.put("number", from == null ? "" : from);
        m.put("messagetype", 4);
        m.put("deliverystatus", 200);
        m.put("date", time);
        m.put("received", System.currentTimeMillis());
        m.put("messagecontent", body.toString());
        m.put("notification", notify);
        insertRow("messages", m);
        notifyUri(UriConstants.smsLogUri);
        notifyMessages();
    }

    /** Stores an SMS waiting to be sent (delivery status 0 until the server answers). */
    public void addPendingSms(PendingSms sms) {
        ContentValues v = new ContentValues();
        v.put("callerid", sms.callerId);
        v.put("number", sms.number == null ? "" : sms.number);
        v.put("messagetype", 0);
        v.put("deliverystatus", sms.status);
        v.put("date", sms.time);
        v.put("received", sms.time);
        v.put("messagecontent", sms.content == null ? "" : sms.content);
        v.put("futuresendtime", sms.futureTimeDiff > 0 ? sms.time + sms.futureTimeDiff : 0);
        if (TextUtils.isEmpty(sms.groupId)) {
            insertRow("messages", v);
        } else {
            v.put("groupid", sms.groupId);
            insertRow("group_messages", v);
        }
        notifyMessages();
    }

    /**
     * Stores a system line (group created, member added, task note) in a group chat; the first
     * argument is the call id, the second the group id. Not shown when hidden is false and forTask.
     */
    public void createSystemMessage(String callId, String groupId, String text, int e2e, long time, boolean notify, boolean forTask) {
        ContentValues v = new ContentValues();
        v.put("callerid", callId);
        v.put("groupid", groupId == null ? "" : groupId);
        v.put("number", "");
        v.put("messagetype", 2);
        v.put("deliverystatus", 200);
        v.put("date", time);
        v.put("received", time);
        v.put("messagecontent", text == null ? "" : text);
        v.put("notification", notify ? 1 : 0);
        v.put("is_encrypted", e2e);
        v.put("is_task_message", forTask ? 1 : 0);
        insertRow("group_messages", v);
        notifyMessages();
    }

    /** Same as createSystemMessage, shown and not a task line. */
    public void createSystemMessage(String callId, String groupId, String text, int e2e, long time) {
        createSystemMessage(callId, groupId, text, e2e, time, false, false);
    }

    /** Same as createSystemMessage (group created or joined). */
    public void insertGroupInfoMessage(String callId, String groupId, String text, int e2e, long time, boolean notify, boolean forTask) {
        createSystemMessage(callId, groupId, text, e2e, time, notify, forTask);
    }

    /** A group event line (member added, left, renamed), not counted as unread. */
    public void insertGroupEventMessage(String callId, String groupId, String text, int e2e, long time) {
        createSystemMessage(callId, groupId, text, e2e, time, false, false);
    }

    /** A task comment from a member, shown in the task's group as an incoming message. */
    public void insertTaskGroupMessage(String from, String taskId, String comment) {
        String groupId = getGroupIdByName(taskId);
        if (groupId == null) return;
        long now = System.currentTimeMillis();
        ContentValues v = new ContentValues();
        v.put("callerid", taskId + now);
        v.put("groupid", groupId);
        v.put("number", from == null ? "" : from);
        v.put("messagetype", 1);
        v.put("deliverystatus", 200);
        v.put("date", now);
        v.put("received", now);
        v.put("messagecontent", comment == null ? "" : comment);
        v.put("is_task_message", 1);
        insertRow("group_messages", v);
        notifyMessages();
    }

    /** Deletes the one-to-one message callId of number. */
    public void deleteMessage(String number, String callId) {
        delete("messages", "callerid=?", String.valueOf(callId));
        notifyMessages();
    }

    /** Deletes the group message callId of the group. */
    public void deleteGroupMessage(String groupId, String callId) {
        delete("group_messages", "callerid=?", String.valueOf(callId));
        notifyMessages();
    }

    /** Deletes the one-to-one message with this call id. */
    public void deleteMessagesByCaller(String callId) {
        DatabaseManager.MessageRepository.MessageCounter.countMessages(callId);
    }

    /** Same as deleteMessagesByCaller. */
    public void deleteMessages(String callId) {
        deleteMessagesByCaller(callId);
    }

    /** Deletes the group message with this call id. */
    public void deleteGroupMessages(String callId) {
        DatabaseManager.GroupMessageRepository.GroupMessageWriter.deleteGroupMessages(callId);
    }

    /** Deletes every message of the group(s) whose id is given. */
    public void deleteGroupMessagesByGroupIds(String groupId) {
        delete("group_messages", "groupid=?", String.valueOf(groupId));
        notifyMessages();
    }

    /** Deletes the conversation with number; encrypted 1 is the secret chat, 0 the plain one. */
    public void deleteMessagesByNumbers(String number, int encrypted) {
        delete("messages", "number=? AND is_encrypted=?", String.valueOf(number), String.valueOf(encrypted));
        notifyMessages();
    }

    /** Deletes the messages sent to a broadcast list. */
    public void deleteMessagesByBroadcastId(String broadcastId) {
        delete("messages", "broadcast_id=?", String.valueOf(broadcastId));
        notifyMessages();
    }

    /** Deletes the one-to-one message with this SMS query id. */
    public void deleteMessageByQueryId(String queryId) {
        delete("messages", "query_id=?", String.valueOf(queryId));
        notifyMessages();
    }

    /** Deletes the group message with this SMS query id. */
    public void deleteGroupMessageByQueryId(String queryId) {
        delete("group_messages", "query_id=?", String.valueOf(queryId));
        notifyMessages();
    }

    /** Removes the burn-after-reading entry of message callId; BurnThread then deletes the message itself. */
    public void deleteBurnMessage(String callId) {
        delete("burn_message_info", "callerid=?", String.valueOf(callId));
    }

    /** Replaces the text of the one-to-one message callId. */
    public void updateMessageContent(String callId, String content) {
        update("messages", values("messagecontent", content), "callerid=?", String.valueOf(callId));
        notifyMessages();
    }

    /** Replaces the text of the group message callId. */
    public void updateGroupMessageContent(String callId, String content) {
        update("group_messages", values("messagecontent", content), "callerid=?", String.valueOf(callId));
        notifyMessages();
    }

    /** Sets the delivery status of the one-to-one message callId. */
    public void updateMessageDeliveryStatus(String callId, int status) {
        update("messages", values("deliverystatus", status), "callerid=?", String.valueOf(callId));
        notifyMessages();
    }

    /** Sets the delivery status of the group message callId. */
    public void updateGroupMessageDeliveryStatus(String callId, int status) {
        update("group_messages", values("deliverystatus", status), "callerid=?", String.valueOf(callId));
        notifyMessages();
    }

    /** Sets status and edit count of the one-to-one message callId (history download result). */
    public void setMessageDeliveryStatus(String callId, short status, int editCount) {
        ContentValues v = new ContentValues();
        v.put("deliverystatus", status);
        v.put("editcount", editCount);
        update("messages", v, "callerid=?", String.valueOf(callId));
        notifyMessages();
    }

    /** Same as setMessageDeliveryStatus for a group message. */
    public void setGroupMessageDeliveryStatus(String callId, short status, int editCount) {
        ContentValues v = new ContentValues();
        v.put("deliverystatus", status);
        v.put("editcount", editCount);
        update("group_messages", v, "callerid=?", String.valueOf(callId));
        notifyMessages();
    }

    /**
     * Applies a delivery report to the one-to-one message callId. Status 0 is ignored; a seen
     * report (opCode 2) also records the seen time.
     */
    public void updateDeliveryStatus(String callId, short status, int opCode) {
        updateStatus("messages", callId, status, opCode);
    }

    /** Same as updateDeliveryStatus for a group message. */
    public void updateGroupDeliveryStatus(String callId, short status, int opCode) {
        updateStatus("group_messages", callId, status, opCode);
    }

    private void updateStatus(String table, String callId, short status, int opCode) {
        if (status == 0) return;
        ContentValues v = new ContentValues();
        v.put("deliverystatus", status);
        if (opCode == 2) v.put("seentime", System.currentTimeMillis());
        // a scheduled message delivered at its time is sent: it leaves the scheduled ones
        if (status == 200) v.put("futuresendtime", 0);
        update(table, v, "callerid=?", String.valueOf(callId));
        notifyMessages();
    }

    /**
     * Stores the server's answer to a sent message: status, the server time when given, and an
     * extra id (the server call id) in query_id when not empty.
     */
    public void updateMessageStatus(String callId, int status, String extra, long timestamp) {
        ContentValues v = new ContentValues();
        v.put("deliverystatus", status);
        if (timestamp > 0) v.put("received", timestamp);
        if (!TextUtils.isEmpty(extra)) v.put("query_id", extra);
        if (update("messages", v, "callerid=?", String.valueOf(callId)) == 0) {
            update("group_messages", v, "callerid=?", String.valueOf(callId));
        }
        notifyMessages();
    }

    /** Sets the local file of the one-to-one message callId. */
    public void updateMessageFilePath(String callId, String path) {
        update("messages", values("file_path", path), "callerid=?", String.valueOf(callId));
        notifyMessages();
    }

    /** Sets the local file of the group message callId. */
    public void updateGroupMessageFilePath(String callId, String path) {
        update("group_messages", values("file_path", path), "callerid=?", String.valueOf(callId));
        notifyMessages();
    }

    /** Sets the sent file (path) and its original (originalPath) of message callId. */
    public void updateFilePath(String callId, boolean group, String path, String originalPath) {
        ContentValues v = new ContentValues();
        v.put("file_path", path);
        v.put("original_file_path", originalPath);
        update(table(group), v, "callerid=?", String.valueOf(callId));
        notifyMessages();
    }

    /** Sets the delivery status of the one-to-one file message callId. */
    public void updateFileStatus(String callId, int status) {
        updateMessageDeliveryStatus(callId, status);
    }

    /** Sets the delivery status of the group file message callId. */
    public void updateGroupFileStatus(String callId, int status) {
        updateGroupMessageDeliveryStatus(callId, status);
    }

    /** Marks the one-to-one file message as uploaded (status 200, no longer scheduled). */
    public void markFileUploaded(String callId) {
        ContentValues v = new ContentValues();
        v.put("deliverystatus", 200);
        v.put("futuresendtime", 0);
        update("messages", v, "callerid=?", String.valueOf(callId));
        notifyMessages();
    }

    /** Marks the group file message as uploaded (status 200, no longer scheduled). */
    public void markGroupFileUploaded(String groupId, String callId) {
        ContentValues v = values("deliverystatus", 200);
        v.put("futuresendtime", 0);
        update("group_messages", v, "callerid=?", String.valueOf(callId));
        notifyMessages();
    }

    /** The peer received our one-to-one file: status 1000 (downloaded by peer). */
    public void markRemoteFileReceived(String callId) {
        updateMessageDeliveryStatus(callId, 1000);
    }

    /** Same as markRemoteFileReceived for a group file. */
    public void markGroupRemoteFileReceived(String callId) {
        updateGroupMessageDeliveryStatus(callId, 1000);
    }

    /** Shows the one-to-one message (is_im_ready_for_view = 1) once its long text is in. */
    public void markMessageReadyForView(String callId) {
        update("messages", values("is_im_ready_for_view", 1), "callerid=?", String.valueOf(callId));
        notifyMessages();
    }

    /** Same as markMessageReadyForView for a group message. */
    public void markGroupMessageReadyForView(String callId) {
        update("group_messages", values("is_im_ready_for_view", 1), "callerid=?", String.valueOf(callId));
        notifyMessages();
    }

    /** Marks the conversation with number read; encrypted selects the secret or plain chat. */
    public void markMessagesSeen(String number, int encrypted) {
        update("messages", values("notification", 0), "number=? AND is_encrypted=?", String.valueOf(number), String.valueOf(encrypted));
        notifyMessages();
    }

    /** Marks the group's messages read. */
    public void markGroupMessagesSeen(String groupId) {
        update("group_messages", values("notification", 0), "groupid=?", String.valueOf(groupId));
        notifyMessages();
    }

    /** Unread messages over all chats. */
    public int countTotalNotifications() {
        return (int) (queryLong(0, "SELECT count(*) FROM messages WHERE notification=1")
                + queryLong(0, "SELECT count(*) FROM group_messages WHERE notification=1"));
    }

    /** Sets the SMS query id of the message(s) with this request id (a comma list for groups). */
    public void updateMessageQueryId(String requestId, String queryId) {
        update("messages", values("query_id", queryId), "callerid=?", String.valueOf(requestId));
        notifyMessages();
    }

    /** Sets the SMS query id of the group message with this request id. */
    public void updateGroupMessageQueryId(String requestId, String queryId) {
        update("group_messages", values("query_id", queryId), "callerid=? OR query_id=?", String.valueOf(requestId), String.valueOf(requestId));
        notifyMessages();
    }

    /** True when a group SMS request with this id was already answered. */
    public boolean hasGroupRequest(String requestId) {
        return exists("SELECT callerid FROM group_messages WHERE query_id=? AND deliverystatus=200", String.valueOf(requestId));
    }

    /** Result of a group SMS request: 1 sent, 0 failed, 2 retrying. */
    public void updateGroupMessageResult(String requestId, int result) {
        update("group_messages", smsResult(result), "query_id=? OR callerid=?",
                String.valueOf(requestId), String.valueOf(requestId));
        notifyMessages();
    }

    /** Result of a one-to-one SMS request: 1 sent, 0 failed, 2 retrying. */
    public void updateFutureStatus(String requestId, int result) {
        update("messages", smsResult(result), "query_id=? OR callerid=?",
                String.valueOf(requestId), String.valueOf(requestId));
        notifyMessages();
    }

    /** A sent SMS (1) is delivered (200) and no longer scheduled; 0 failed (404), else retrying (1). */
    private static ContentValues smsResult(int result) {
        ContentValues v = values("deliverystatus", result == 1 ? 200 : result == 0 ? 404 : 1);
        if (result == 1) v.put("futuresendtime", 0);
        return v;
    }

    /** Status report of a scheduled one-to-one SMS with this query id. */
    public void updateFutureMessageStatus(String queryId, int status) {
        update("messages", values("deliverystatus", status), "query_id=?", String.valueOf(queryId));
        notifyMessages();
    }

    /** Status report of a scheduled group SMS with this query id. */
    public void updateFutureGroupMessageStatus(String queryId, int status) {
        update("group_messages", values("deliverystatus", status), "query_id=?", String.valueOf(queryId));
        notifyMessages();
    }

    /** Group id of the group message with this SMS query id, or null. */
    public String getGroupIdByQueryId(String queryId) {
        return queryString("SELECT groupid FROM group_messages WHERE query_id=?", String.valueOf(queryId));
    }

    /** Group id of the group message callId, or null. */
    public String getGroupIdByCallerId(String callId) {
        return queryString("SELECT groupid FROM group_messages WHERE callerid=?", String.valueOf(callId));
    }

    /** The sender number of the group message callId, or null. */
    public String getGroupNumber(String callId) {
        return queryString("SELECT number FROM group_messages WHERE callerid=?", String.valueOf(callId));
    }

    /** The peer number of the one-to-one message callId, or null. */
    public String getMessageNumber(String callId) {
        return queryString("SELECT number FROM messages WHERE callerid=?", String.valueOf(callId));
    }

    /** The local file of the one-to-one message callId, or null. */
    public String getMessageFilePath(String callId) {
        return queryString("SELECT file_path FROM messages WHERE callerid=?", String.valueOf(callId));
    }

    /** Same as getMessageFilePath. */
    public String getFilePath(String callId) {
        return getMessageFilePath(callId);
    }

    /** The original (uncompressed) file of the one-to-one message callId, or null. */
    public String getOriginalFilePath(String callId) {
        return queryString("SELECT original_file_path FROM messages WHERE callerid=?", String.valueOf(callId));
    }

    /** The local file of the group message callId, or null. */
    public String getGroupFilePath(String callId) {
        return queryString("SELECT file_path FROM group_messages WHERE callerid=?", String.valueOf(callId));
    }

    /** The original file of the group message callId, or null. */
    public String getGroupOriginalFilePath(String callId) {
        return queryString("SELECT original_file_path FROM group_messages WHERE callerid=?", String.valueOf(callId));
    }

    /** Edit count of the one-to-one message callId (0 when unknown). */
    public int getMessageEditCount(String callId) {
        return (int) queryLong(0, "SELECT editcount FROM messages WHERE callerid=?", String.valueOf(callId));
    }

    /** Edit count of the group message callId (0 when unknown). */
    public int getGroupEditCount(String callId) {
        return (int) queryLong(0, "SELECT editcount FROM group_messages WHERE callerid=?", String.valueOf(callId));
    }

    /** is_encrypted of message callId in the group or one-to-one table (0 when unknown). */
    public int getEncryptionStatus(String callId, boolean group) {
        return (int) queryLong(0, "SELECT is_encrypted FROM " + table(group) + " WHERE callerid=?", String.valueOf(callId));
    }

    /** The send-original-timestamp flag of the one-to-one message callId (1 when unknown). */
    public short getSendTimestampFlag(String callId) {
        return (short) queryLong(1, "SELECT send_original_timestamp_flag FROM messages WHERE callerid=?", String.valueOf(callId));
    }

    /** Same as getSendTimestampFlag for a group message. */
    public short getGroupSendTimestampFlag(String callId) {
        return (short) queryLong(1, "SELECT send_original_timestamp_flag FROM group_messages WHERE callerid=?", String.valueOf(callId));
    }

    /** Scheduled send time of the one-to-one message callId (0 when not scheduled). */
    public long getFutureTime(String callId) {
        return queryLong(0, "SELECT futuresendtime FROM messages WHERE callerid=?", String.valueOf(callId));
    }

    /** Scheduled send time of the group message callId. */
    public long getGroupFutureTime(String callId) {
        return queryLong(0, "SELECT futuresendtime FROM group_messages WHERE callerid=?", String.valueOf(callId));
    }

    /** Time the one-to-one message callId was stored (0 when unknown). */
    public long getScheduledTime(String callId) {
        return queryLong(0, "SELECT date FROM messages WHERE callerid=? AND futuresendtime>0", String.valueOf(callId));
    }

    /** Same as getScheduledTime for a group message. */
    public long getGroupScheduledTime(String callId) {
        return queryLong(0, "SELECT date FROM group_messages WHERE callerid=? AND futuresendtime>0", String.valueOf(callId));
    }

    /** Burn-after time in seconds of the one-to-one message callId (0 when none). */
    public long getMessageBurnTime(String callId) {
        return seconds(queryString("SELECT burn_time FROM messages WHERE callerid=?", String.valueOf(callId)));
    }

    /** Burn-after time in seconds of the group message callId (0 when none). */
    public long getGroupMessageBurnTime(String callId) {
        return seconds(queryString("SELECT burn_time FROM group_messages WHERE callerid=?", String.valueOf(callId)));
    }

    private static long seconds(String text) {
        try {
            return TextUtils.isEmpty(text) ? 0 : Long.parseLong(text.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** True when message callId carries a long (multi-part) text. */
    public boolean hasLongMessage(String callId, boolean group) {
        return exists("SELECT callerid FROM " + table(group) + " WHERE callerid=? AND long_message IS NOT NULL"
                + " AND long_message<>'' AND long_message<>'null'", String.valueOf(callId));
    }

    /** The latest unsent message to friendNumber (or group) for a resend, or null. */
    public ImMessage getMessageByCaller(String friendNumber, boolean group) {
        Cursor c = query("SELECT messagecontent, deliverystatus, futuresendtime FROM " + table(group)
                + " WHERE " + (group ? "groupid" : "number") + "=? AND messagetype=0 ORDER BY date DESC LIMIT 1",
                String.valueOf(friendNumber));
        try {
            if (!c.moveToFirst()) return null;
            return new ImMessage(c.getString(0), c.getInt(1), c.getLong(2));
        } finally {
            c.close();
        }
    }

    // ---------------------------------------------------------------- chat screens

    /** The one-to-one chat with number; encrypted selects the secret (1) or plain (0) chat. */
    public Cursor getMessagesForNumber(String number, int encrypted) {
        return query("SELECT * FROM messages WHERE number=? AND is_encrypted=? AND futuresendtime=0 AND is_im_ready_for_view=1"
                + " ORDER BY date ASC", String.valueOf(number), String.valueOf(encrypted));
    }

    /** The group chat. */
    public Cursor getGroupMessages(String groupId) {
        return DatabaseManager.GroupMessageRepository.GroupMessageQueries.queryGroupMessagesFiltered(groupId, false, "");
    }

    /** The task messages of a group, oldest first: comments and system lines, not the task's own "::TaSkIM::" create, edit and delete messages. */
    public Cursor getGroupTaskMessages(String groupId) {
        return query("SELECT * FROM group_messages WHERE groupid=? AND is_task_message=1 AND messagecontent NOT LIKE ? ORDER BY date ASC",
                String.valueOf(groupId), "::TaSkIM::%");
    }

    /** One-to-one messages with number still waiting to be sent (scheduled or pending). */
    public Cursor getPendingMessages(String number) {
        return query("SELECT * FROM messages WHERE number=? AND futuresendtime>0 ORDER BY date ASC", String.valueOf(number));
    }

    /** Group messages still waiting to be sent. */
    public Cursor getGroupPendingMessages(String groupId) {
        return query("SELECT * FROM group_messages WHERE groupid=? AND futuresendtime>0 ORDER BY date ASC", String.valueOf(groupId));
    }

    /** One-to-one file messages to number still being sent (status below 200). */
    public Cursor getSendingFileMessages(String number) {
        return query("SELECT * FROM messages WHERE number=? AND file_path<>'' AND messagetype=0 AND deliverystatus<200",
                String.valueOf(number));
    }

    /** Group file messages still being sent. */
    public Cursor getSendingGroupFileMessages(String groupId) {
        return query("SELECT * FROM group_messages WHERE groupid=? AND file_path<>'' AND messagetype=0 AND deliverystatus<200",
                String.valueOf(groupId));
    }

    /** All one-to-one file messages not yet delivered or downloaded. */
    public Cursor getPendingFileMessages() {
        return query("SELECT * FROM messages WHERE file_path<>'' AND deliverystatus<200");
    }

    /** All group file messages not yet delivered or downloaded. */
    public Cursor getPendingGroupFileMessages() {
        return query("SELECT * FROM group_messages WHERE file_path<>'' AND deliverystatus<200");
    }

    /** One-to-one messages with number not yet decrypted. */
    public Cursor getUndecryptedMessages(String number, int encrypted) {
        return query("SELECT * FROM messages WHERE number=? AND is_encrypted=? AND is_decrypted=0", String.valueOf(number),
                String.valueOf(encrypted));
    }

    /** Group messages not yet decrypted. */
    public Cursor getUndecryptedGroupMessages(String groupId) {
        return query("SELECT * FROM group_messages WHERE groupid=? AND is_decrypted=0", String.valueOf(groupId));
    }

    /** One-to-one long messages that failed (status 404). */
    public Cursor getFailedLongMessages() {
        return query("SELECT * FROM messages WHERE deliverystatus=404 AND long_message IS NOT NULL"
                + " AND long_message<>'' AND long_message<>'null'");
    }

    /** Group long messages that failed. */
    public Cursor getPendingGroupLongMessages() {
        return query("SELECT * FROM group_messages WHERE deliverystatus=404 AND long_message IS NOT NULL"
                + " AND long_message<>'' AND long_message<>'null'");
    }

    /** File messages stuck at sending (status below 200) become failed (404) after a restart. */
    public void updatePendingFileLog() {
        ContentValues v = values("deliverystatus", 404);
        update("messages", v, "file_path<>'' AND messagetype=0 AND deliverystatus<200");
        update("group_messages", v, "file_path<>'' AND messagetype=0 AND deliverystatus<200");
        notifyMessages();
    }

    /** Drops all file retry entries. */
    public void deleteAllFailedFiles() {
        delete("table_file_retry", null);
    }

    // ---------------------------------------------------------------- chat history (one row per conversation)

    private static final String SINGLE_HISTORY =
            "SELECT m._id AS _id, m.number AS number, c.name AS name, m.messagecontent AS messagecontent,"
                    + " m.messagetype AS messagetype, max(m.date) AS date, m.broadcast_id AS broadcast_id, NULL AS groupid,"
                    + " m.deliverystatus AS deliverystatus, m.is_encrypted AS is_encrypted,"
                    + " sum(case when m.notification=1 then 1 else 0 end) AS unread"
                    + " FROM messages m LEFT JOIN contacts c ON m.number=c.actual_pin WHERE m.futuresendtime=0";
    private static final String GROUP_HISTORY =
            "SELECT gm._id AS _id, gm.number AS number, g.groupname AS name, gm.messagecontent AS messagecontent,"
                    + " gm.messagetype AS messagetype, max(gm.date) AS date, gm.broadcast_id AS broadcast_id, gm.groupid AS groupid,"
                    + " gm.deliverystatus AS deliverystatus, gm.is_encrypted AS is_encrypted,"
                    + " sum(case when gm.notification=1 then 1 else 0 end) AS unread"
                    + " FROM group_messages gm LEFT JOIN group_table g ON gm.groupid=g.groupid WHERE gm.futuresendtime=0"
                    + " AND ifnull(g.group_for_task, 0)=0";
    private static final String NOT_HIDDEN_SINGLE =
            " AND NOT EXISTS (SELECT _id FROM hidden_messages h WHERE h.is_group_chat=0 AND h.number=m.number AND h.is_encrypted=m.is_encrypted)";
    private static final String HIDDEN_SINGLE =
            " AND EXISTS (SELECT _id FROM hidden_messages h WHERE h.is_group_chat=0 AND h.number=m.number AND h.is_encrypted=m.is_encrypted)";
    private static final String NOT_HIDDEN_GROUP =
            " AND NOT EXISTS (SELECT _id FROM hidden_messages h WHERE h.is_group_chat=1 AND h.groupid=gm.groupid)";
    private static final String HIDDEN_GROUP =
            " AND EXISTS (SELECT _id FROM hidden_messages h WHERE h.is_group_chat=1 AND h.groupid=gm.groupid)";

    private Cursor history(boolean single, boolean group, String key, boolean hidden) {
        ArrayList<String> args = new ArrayList<>();
        StringBuilder sql = new StringBuilder();
        if (single) {
            sql.append(SINGLE_HISTORY).append(hidden ? HIDDEN_SINGLE : NOT_HIDDEN_SINGLE);
            if (key != null && !hidden) {
                sql.append(" AND (m.number LIKE ? OR c.name LIKE ? OR m.messagecontent LIKE ?)");
                args.add(like(key));
                args.add(like(key));
                args.add(like(key));
            }
            sql.append(" GROUP BY m.number, m.is_encrypted");
        }
        if (group) {
            if (single) sql.append(" UNION ALL ");
            sql.append(GROUP_HISTORY).append(hidden ? HIDDEN_GROUP : NOT_HIDDEN_GROUP);
            if (key != null && !hidden) {
                sql.append(" AND (g.groupname LIKE ? OR gm.messagecontent LIKE ?)");
                args.add(like(key));
                args.add(like(key));
            }
            sql.append(" GROUP BY gm.groupid");
        }
        sql.append(" ORDER BY date DESC");
        return query(sql.toString(), args.toArray(new String[0]));
    }

    /** All conversations, one-to-one and group, newest first; hidden chats left out. */
    public Cursor getMainHistory() {
        return history(true, true, null, false);
    }

    /** The one-to-one and group conversations of the app (chat list); hidden chats left out. */
    public Cursor getHistoryExcludingCalls() {
        return history(true, true, null, false);
    }

    /** Group conversations only. */
    public Cursor getGroupHistory() {
        return history(false, true, null, false);
    }

    /** Conversations matching key; with lockedChats (the key is the hide PIN) the hidden chats instead. */
    public Cursor searchHistory(String key, boolean lockedChats) {
        return history(true, true, key, lockedChats);
    }

    /** Same as searchHistory, for the chat list. */
    public Cursor searchHistoryExcludingCalls(String key, boolean lockedChats) {
        return history(true, true, key, lockedChats);
    }

    /** Group conversations matching key (or the hidden ones for the PIN). */
    public Cursor searchGroups(String key, boolean lockedChats) {
        return history(false, true, key, lockedChats);
    }

    /** Scheduled messages, one-to-one and group, soonest first. */
    public Cursor getFutureMessages() {
        return searchFutureMessages("");
    }

    /** Scheduled messages whose text or peer contains key. */
    public Cursor searchFutureMessages(String key) {
        return query("SELECT _id, callerid, number, NULL AS name, NULL AS groupid, messagecontent, messagetype, date, futuresendtime,"
                        + " broadcast_id, deliverystatus, is_encrypted, 0 AS unread FROM messages WHERE futuresendtime>0"
                        + " AND (number LIKE ? OR messagecontent LIKE ?)"
                        + " UNION ALL SELECT _id, callerid, number, NULL AS name, groupid, messagecontent, messagetype, date, futuresendtime,"
                        + " broadcast_id, deliverystatus, is_encrypted, 0 AS unread FROM group_messages WHERE futuresendtime>0"
                        + " AND (groupid LIKE ? OR messagecontent LIKE ?) ORDER BY futuresendtime ASC",
                like(key), like(key), like(key), like(key));
    }

    /** Contacts and groups to forward to, matching key: recent conversations first. */
    public Cursor searchCombinedLogs(String key) {
        return history(true, true, key == null ? "" : key, false);
    }

    // ---------------------------------------------------------------- hidden chats

    private String pinCode() {
        return context.getSharedPreferences("PBXDialer", Context.MODE_PRIVATE).getString("pin_code_for_hide_chat", "");
    }

    /** Hides (true) or shows the one-to-one chat with number; encrypted selects secret or plain. */
    public void setChatHidden(String number, int encrypted, boolean hidden) {
        delete("hidden_messages", "is_group_chat=0 AND number=? AND is_encrypted=?", String.valueOf(number), String.valueOf(encrypted));
        if (hidden) {
            ContentValues v = new ContentValues();
            v.put("number", number);
            v.put("is_group_chat", 0);
            v.put("is_encrypted", encrypted);
            v.put("pin_code", pinCode());
            db.insert("hidden_messages", null, v);
        }
        notifyMessages();
    }

    /** Hides or shows the group chat. */
    public void setGroupChatHidden(String groupId, boolean hidden) {
        delete("hidden_messages", "is_group_chat=1 AND groupid=?", String.valueOf(groupId));
        if (hidden) {
            ContentValues v = new ContentValues();
            v.put("groupid", groupId);
            v.put("is_group_chat", 1);
            v.put("pin_code", pinCode());
            db.insert("hidden_messages", null, v);
        }
        notifyMessages();
    }

    /** True when the chat (group when isGroup, else number with encrypted) is hidden. */
    public boolean isChatHidden(String number, int encrypted, String groupId, boolean isGroup) {
        if (isGroup) {
            return exists("SELECT _id FROM hidden_messages WHERE is_group_chat=1 AND groupid=?", String.valueOf(groupId));
        }
        return exists("SELECT _id FROM hidden_messages WHERE is_group_chat=0 AND number=? AND is_encrypted=?",
                String.valueOf(number), String.valueOf(encrypted));
    }

    /** Same as isChatHidden: a hidden chat shows no chat head. */
    public boolean isConversationMuted(String number, int encrypted, String groupId, boolean isGroup) {
        return isChatHidden(number, encrypted, groupId, isGroup);
    }

    /** Deletes the hidden chats with their messages (the hide PIN was reset). */
    public void deleteHiddenChats() {
        db.execSQL("DELETE FROM messages WHERE EXISTS (SELECT _id FROM hidden_messages h WHERE h.is_group_chat=0"
                + " AND h.number=messages.number AND h.is_encrypted=messages.is_encrypted)");
        db.execSQL("DELETE FROM group_messages WHERE EXISTS (SELECT _id FROM hidden_messages h WHERE h.is_group_chat=1"
                + " AND h.groupid=group_messages.groupid)");
        delete("hidden_messages", null);
        notifyMessages();
    }

    /** True when location sharing is allowed for number (a contact that is not blocked). */
    public boolean isLocationSharingEnabled(String number) {
        return !isBlocked(number) && exists("SELECT _id FROM contacts WHERE actual_pin=?", String.valueOf(number));
    }

    /** True when location sharing is allowed in the group (an active group). */
    public boolean isGroupLocationSharingEnabled(String groupId) {
        return getGroupStatus(groupId) == 1;
    }

    // ---------------------------------------------------------------- groups

    /** True when the group is stored. */
    public boolean groupExists(String groupId) {
        return exists("SELECT groupid FROM group_table WHERE groupid=?", String.valueOf(groupId));
    }

    /** Same as groupExists. */
    public boolean hasGroup(String groupId) {
        return groupExists(groupId);
    }

    /**
     * Stores a new group: name, ";"-joined members, creator flag (1 when this user created it),
     * group type, end-to-end flag and whether it belongs to a task.
     */
    public void createGroup(String groupId, String name, String members, int creator, String groupType, int e2e, boolean forTask) {
        ContentValues v = new ContentValues();
        v.put("groupid", groupId);
        v.put("groupname", name);
        v.put("number", members == null ? "" : members);
        v.put("creator", creator);
        // the group's editor knows its creator by this number
        if (creator == 1) v.put("creator_number", UserSession.getUsername());
        v.put("member", 1);
        int type = 1;
        try {
            if (!TextUtils.isEmpty(groupType)) type = Integer.parseInt(groupType.trim());
        } catch (NumberFormatException e) {
            type = 1;
        }
        v.put("group_type", type);
        v.put("is_encrypted_group", e2e);
        v.put("group_for_task", forTask ? 1 : 0);
        insertRow("group_table", v);
        notifyUri(groupsUri);
    }

    /** Stores a group this user created with the given ";"-joined members. */
    public void addGroup(String groupName, String members, String groupId) {
        ContentValues v = new ContentValues();
        v.put("groupid", groupId);
        v.put("groupname", groupName);
        v.put("number", members == null ? "" : members);
        v.put("creator", 1);
        v.put("member", 1);
        v.put("creator_number", UserSession.getUsername());
        // the local SMS group: member edits go straight to the database
        v.put("group_type", 2);
        insertRow("group_table", v);
        notifyUri(groupsUri);
    }

    /** Applies a group update from the server (name, members, who changed it, type, creator flag as in createGroup, e2e). */
    public void updateGroup(String groupId, String name, String members, String updatedBy, int groupType, int status, String info, int e2e) {
        ContentValues v = new ContentValues();
        v.put("groupname", name);
        v.put("number", members == null ? "" : members);
        v.put("group_type", groupType);
        v.put("creator", status);
        v.put("is_encrypted_group", e2e);
        if (update("group_table", v, "groupid=?", String.valueOf(groupId)) == 0) {
            v.put("groupid", groupId);
            insertRow("group_table", v);
        }
        notifyUri(groupsUri);
    }

    /** Deletes the group row. */
    public void deleteGroupData(String groupId) {
        delete("group_table", "groupid=?", String.valueOf(groupId));
        notifyUri(groupsUri);
    }

    /** Marks this user as no longer in the group (member 0). */
    public void deactivateGroup(String groupId) {
        update("group_table", values("member", 0), "groupid=?", String.valueOf(groupId));
        notifyUri(groupsUri);
    }

    /** The group row (all columns), or an empty cursor. */
    public Cursor getGroupById(String groupId) {
        return DatabaseManager.GroupStore.GroupCursors.queryGroupById(groupId);
    }

    /** The group's name ("" when unknown). */
    public String getGroupName(String groupId) {
        String name = queryString("SELECT groupname FROM group_table WHERE groupid=?", String.valueOf(groupId));
        return name == null ? "" : name;
    }

    /** The group picture's name, which a rename carries after the new name (as a picture update does). */
    public String getGroupProfileName(String groupId) {
        return getGroupPictureName(groupId);
    }

    /** The group id of the group named name (task groups are named after their task id), or null. */
    public String getGroupIdByName(String name) {
        // a task's group is named after the task; once created, callers hold the group id itself
        return queryString("SELECT groupid FROM group_table WHERE groupname=? OR groupid=?",
                String.valueOf(name), String.valueOf(name));
    }

    /** The members of the group (the ";"-joined number column split), or null when unknown. */
    public String[] getGroupMembers(String groupId) {
        String members = queryString("SELECT number FROM group_table WHERE groupid=?", String.valueOf(groupId));
        return TextUtils.isEmpty(members) ? null : members.split(";");
    }

    /** Same as getGroupMembers. */
    public String[] getGroupNumbers(String groupId) {
        return getGroupMembers(groupId);
    }

    /** Replaces the group's ";"-joined members. */
    public void updateGroupMembers(String groupId, String members) {
        update("group_table", values("number", members), "groupid=?", String.valueOf(groupId));
        notifyUri(groupsUri);
    }

    /** Renames the group. */
    public void updateGroupName(String groupId, String name) {
        update("group_table", values("groupname", name), "groupid=?", String.valueOf(groupId));
        notifyUri(groupsUri);
    }

    /** 1 when this user created the group. */
    public int getGroupCreator(String groupId) {
        return (int) queryLong(0, "SELECT creator FROM group_table WHERE groupid=?", String.valueOf(groupId));
    }

    /** The number of the group's creator, or null. */
    public String getGroupCreatorNumber(String groupId) {
        return queryString("SELECT creator_number FROM group_table WHERE groupid=?", String.valueOf(groupId));
    }

    /** 1 while this user is a member of the group, 0 after leaving or removal. */
    public int getGroupMember(String groupId) {
        return (int) queryLong(0, "SELECT member FROM group_table WHERE groupid=?", String.valueOf(groupId));
    }

    /** Same as getGroupMember: 1 for an active group. */
    public int getGroupStatus(String groupId) {
        return getGroupMember(groupId);
    }

    /** The group type (group_type column). */
    public int getGroupOpCode(String groupId) {
        return (int) queryLong(1, "SELECT group_type FROM group_table WHERE groupid=?", String.valueOf(groupId));
    }

    /** 1 when the group is end-to-end encrypted. */
    public int getGroupE2E(String groupId) {
        return (int) queryLong(0, "SELECT is_encrypted_group FROM group_table WHERE groupid=?", String.valueOf(groupId));
    }

    /** True when the group belongs to a task. */
    public boolean isGroupForTask(String groupId) {
        return queryLong(0, "SELECT group_for_task FROM group_table WHERE groupid=?", String.valueOf(groupId)) == 1;
    }

    /** The group picture's server name ("" when none). */
    public String getGroupPictureName(String groupId) {
        String name = queryString("SELECT key_group_image_name FROM group_table WHERE groupid=?", String.valueOf(groupId));
        return name == null ? "" : name;
    }

    /** Same as getGroupPictureName. */
    public String getPictureHash(String groupId) {
        return getGroupPictureName(groupId);
    }

    /** Stores the group picture's server name. */
    public void setGroupPictureName(String groupId, String name) {
        update("group_table", values("key_group_image_name", name), "groupid=?", String.valueOf(groupId));
        notifyUri(groupsUri);
    }

    /** The local file of the group picture ("" when none). */
    public String getGroupProfilePath(String groupId) {
        String path = queryString("SELECT key_group_image_path FROM group_table WHERE groupid=?", String.valueOf(groupId));
        return path == null ? "" : path;
    }

    /** Stores the local file of the group picture. */
    public void setGroupPicturePath(String groupId, String path) {
        update("group_table", values("key_group_image_path", path), "groupid=?", String.valueOf(groupId));
        notifyUri(groupsUri);
    }

    /** Same as setGroupPicturePath. */
    public void updateGroupProfilePath(String groupId, String path) {
        setGroupPicturePath(groupId, path);
    }

    /** True when the group's public key and seed are stored. */
    public boolean hasGroupKeys(String groupId) {
        return exists("SELECT groupid FROM group_table WHERE groupid=? AND buddy_public_key<>'' AND buddy_seed<>''",
                String.valueOf(groupId));
    }

    /** The group's public key and seed (nonce carries the private key); null fields when unknown. */
    public KeyBundle getGroupKeys(String groupId) {
        KeyBundle keys = new KeyBundle();
        Cursor c = query("SELECT buddy_public_key, buddy_seed, group_private_key FROM group_table WHERE groupid=?",
                String.valueOf(groupId));
        try {
            if (c.moveToFirst()) {
                keys.publicKey = TextUtils.isEmpty(c.getString(0)) ? null : c.getString(0);
                keys.seed = TextUtils.isEmpty(c.getString(1)) ? null : c.getString(1);
                keys.nonce = TextUtils.isEmpty(c.getString(2)) ? null : c.getString(2);
            }
        } finally {
            c.close();
        }
        return keys;
    }

    /** Stores the group's keys. */
    public void updateGroupKeys(String groupId, String publicKey, String seed, String privateKey) {
        ContentValues v = new ContentValues();
        v.put("buddy_public_key", publicKey);
        v.put("buddy_seed", seed);
        v.put("group_private_key", privateKey);
        update("group_table", v, "groupid=?", String.valueOf(groupId));
    }

    // ---------------------------------------------------------------- burn after reading

    private static ContentValues burnValues(BurnEntry r) {
        ContentValues v = new ContentValues();
        v.put("callerid", r.callerId);
        v.put("number", r.number == null ? "" : r.number);
        v.put("entry_type", r.entryType);
        v.put("burn_time", r.burnTime);
        v.put("burn_entry_time", r.timestamp);
        v.put("burn_timer_index", r.timerIndex);
        v.put("messagetype", r.messageType);
        return v;
    }

    /** All burn entries (callerid, number, entry_type, burn_time, burn_entry_time, burn_timer_index). */
    public Cursor getBurnTimerEntries() {
        return query("SELECT * FROM burn_message_info");
    }

    /** Stores a burn entry: message callerId of chat number burns at timestamp. */
    public void insertBurnTimerEntry(BurnEntry record) {
        db.insert("burn_message_info", null, burnValues(record));
    }

    /** Stores the task (TaskMessageHandler keeps received tasks with this call). */
    public void insertBurnTimerEntry(TaskEntry.Task task) {
        saveTask(task);
    }

    /** True when the chat has a burn timer entry. */
    public boolean hasBurnTimerEntry(String chat) {
        return exists("SELECT _id FROM burn_message_info WHERE number=?", String.valueOf(chat));
    }

    /** Sets the burn time of the chat's entries (burnTime; -1 turns burning off). */
    public void updateBurnTimerEntry(BurnEntry record) {
        update("burn_message_info", values("burn_time", record.burnTime), "number=?", String.valueOf(record.number));
    }

    /** The chosen burn timer index for the chat, -1 when none is stored. */
    public int getBurnTimerIndex(String chat) {
        return (int) queryLong(-1, "SELECT burn_timer_index FROM burn_message_info WHERE number=? ORDER BY _id DESC LIMIT 1",
                String.valueOf(chat));
    }

    // ---------------------------------------------------------------- retries

    /** Stores a file retry: fileName is the call id, filePath the peer, fileSize the due time. */
    public void insertRetryEntry(FileRetryEntry entry) {
        ContentValues v = new ContentValues();
        v.put("callerid", entry.callerId);
        v.put("number", entry.number == null ? "" : entry.number);
        v.put("retry_time", String.valueOf(entry.retryTime));
        v.put("retry_time_gap", entry.retryTimeGap);
        v.put("message_type", entry.messageType);
        v.put("retry_count", entry.retryCount);
        db.insert("table_file_retry", null, v);
    }

    /** File retries due (all rows). */
    public Cursor getRetryEntries() {
        return query("SELECT * FROM table_file_retry");
    }

    /** How often the file message callId was retried, -1 when no retry is stored. */
    public int getFileRetryCount(String callId) {
        return (int) queryLong(-1, "SELECT retry_count FROM table_file_retry WHERE callerid=?", String.valueOf(callId));
    }

    /** Same as getFileRetryCount, for SMS retries (0 when none). */
    public int getRetryCount(String callId) {
        return (int) queryLong(0, "SELECT retry_count FROM table_file_retry WHERE callerid=?", String.valueOf(callId));
    }

    /** Removes the retry entry of callId. */
    public void removeFileRetryEntry(String callId) {
        delete("table_file_retry", "callerid=?", String.valueOf(callId));
    }

    /** Same as removeFileRetryEntry. */
    public void deleteRetryEntry(String callId) {
        removeFileRetryEntry(callId);
    }

    /** Stores one part of a multi-part message (multipartmessages). */
    public void insertMessagePart(MessagePart part) {
        ContentValues v = new ContentValues();
        v.put("callerid", part.callId + "_" + part.partNumber);
        v.put("calleridlocal", part.localCallId);
        v.put("number", part.number == null ? "" : part.number);
        v.put("groupid", part.groupId);
        v.put("date", part.date);
        v.put("multipart_number", part.partNumber);
        v.put("total_parts", part.totalParts);
        v.put("is_decrypted", part.decrypted);
        v.put("is_outgoing", part.outgoing);
        v.put("messagecontent", part.content == null ? "" : part.content);
        insertRow("multipartmessages", v);
    }

    /** The stored parts of the multi-part message with this local call id, in part order. */
    public Cursor getMultipartsByCalleridLocal(String callId) {
        return query("SELECT * FROM multipartmessages WHERE calleridlocal=? ORDER BY multipart_number", String.valueOf(callId));
    }

    /** Drops parts numbered from fromPart on (after an edit made the message shorter). */
    public void deleteMultipartsBelow(String callId, int fromPart) {
        delete("multipartmessages", "calleridlocal=? AND multipart_number>=?", String.valueOf(callId), String.valueOf(fromPart));
    }

    /** Drops all parts of the message with this local call id. */
    public void deleteMultipartsByCalleridLocal(String callId) {
        delete("multipartmessages", "calleridlocal=?", String.valueOf(callId));
    }

    /** The local call id of the multi-part message sent at timestamp, or null. */
    public String getCallIdByTimestamp(long timestamp) {
        return queryString("SELECT calleridlocal FROM multipartmessages WHERE date=? LIMIT 1", String.valueOf(timestamp));
    }

    // ---------------------------------------------------------------- tasks

    private static ContentValues taskValues(TaskEntry.Task task) {
        ContentValues v = new ContentValues();
        v.put("taskid", task.getId());
        v.put("task_name", task.getTitle() == null ? "" : task.getTitle());
        v.put("details", task.getDetails() == null ? "" : task.getDetails());
        v.put("start_date", String.valueOf(task.getStartDate()));
        v.put("end_date", String.valueOf(task.getEndDate()));
        v.put("status", task.getStatus());
        v.put("priority", task.getPriority());
        v.put("feedback", task.getFeedback());
        v.put("comment", task.getExtraInfo() == null ? "" : task.getExtraInfo());
        v.put("assigner_name", task.getAssignor());
        v.put("assignees_name", task.joinAssignees());
        v.put("followers_name", task.joinFollowers());
        v.put("user_type", String.valueOf(task.resolveUserType()));
        return v;
    }

    /** Stores a task (replacing the row with its id). */
    public void saveTask(TaskEntry.Task task) {
        if (task == null) return;
        insertRow("tasks", taskValues(task));
        notifyUri(tasksUri);
    }

    /** Same as saveTask (a task received from the server). */
    public void insertTask(TaskEntry.Task task) {
        saveTask(task);
    }

    /** Rewrites the task stored under taskId. */
    public void updateTask(TaskEntry.Task task, String taskId) {
        ContentValues v = taskValues(task);
        v.remove("taskid");
        update("tasks", v, "taskid=?", String.valueOf(taskId));
        notifyUri(tasksUri);
    }

    /** Deletes the task. */
    public void deleteTask(String taskId) {
        delete("tasks", "taskid=?", String.valueOf(taskId));
        notifyUri(tasksUri);
    }

    /** The task row (all columns). */
    public Cursor getTaskById(String taskId) {
        return query("SELECT * FROM tasks WHERE taskid=?", String.valueOf(taskId));
    }

    /** Tasks in which the user has the role with this ordinal (0 assignor, 1 assignee, 2 follower). */
    public Cursor getTasksByUserType(int userType) {
        TaskEntry.UserType[] types = TaskEntry.UserType.values();
        String type = userType >= 0 && userType < types.length ? types[userType].toString() : String.valueOf(userType);
        return query("SELECT * FROM tasks WHERE user_type=? ORDER BY end_date ASC", type);
    }

    // ---------------------------------------------------------------- native SMS threads and session

    /** Ids of the phone's SMS threads with address. */
    public ArrayList<String> getThreadIds(String address) {
        ArrayList<String> ids = new ArrayList<>();
        Cursor c = null;
        try {
            c = context.getContentResolver().query(Telephony.Sms.CONTENT_URI, new String[]{"thread_id"},
                    "address=?", new String[]{String.valueOf(address)}, null);
            while (c != null && c.moveToNext()) {
                String id = c.getString(0);
                if (id != null && !ids.contains(id)) ids.add(id);
            }
        } catch (Exception e) {
            Log.e(TAG, "" + e.getMessage());
        } finally {
            if (c != null) c.close();
        }
        return ids;
    }

    /** Deletes the phone's SMS threads with these ids. */
    public void deleteThreads(ArrayList<String> threadIds) {
        for (String id : threadIds) {
            try {
                context.getContentResolver().delete(Uri.withAppendedPath(Telephony.Threads.CONTENT_URI, id), null, null);
            } catch (Exception e) {
                Log.e(TAG, "" + e.getMessage());
            }
        }
    }

    /** Forgets what the last session left behind: file retries and presence of subscribers. */
    public void clearSessionData() {
        delete("table_file_retry", null);
        update("subscriber", values("presencestate", 4), null);
        update("contacts", values("presencestate", 4), null);
        notifyContacts();
    }

    /** Messages left at sending (status 1) become failed (404), so the user can resend them. */
    public void flushPending() {
        ContentValues v = values("deliverystatus", 404);
        update("messages", v, "messagetype=0 AND deliverystatus=1 AND futuresendtime=0");
        update("group_messages", v, "messagetype=0 AND deliverystatus=1 AND futuresendtime=0");
        notifyMessages();
    }
}
