package com.elvalio.itelmobiledialer.testing;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.telephony.PhoneNumberUtils;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stands in for the device's contacts provider, which Robolectric lacks (registered under the
 * contacts authority): keeps the rows the app inserts and answers the phone numbers in phones,
 * each a column-to-value map, and phone lookups by number over them, else nothing, so each contact
 * the app saves is new.
 */
public class PhoneBook extends ContentProvider {
    public static final List<ContentValues> rows = new CopyOnWriteArrayList<>();
    public static final List<Map<String, Object>> phones = new CopyOnWriteArrayList<>();

    /** A device contact with one phone number, as the user adds it in the phone's contacts app. */
    public static void add(String name, String number) {
        int id = phones.size() + 1;
        phones.add(Map.of("_id", id, "contact_id", id, "data1", number, "starred", 0, "lookup", "lk" + id, "display_name", name));
    }

    @Override public boolean onCreate() { return true; }
    @Override public Cursor query(Uri u, String[] p, String s, String[] a, String o) {
        MatrixCursor c = new MatrixCursor(p);
        // a phone lookup lists the contacts whose number matches its last segment, compared as Android compares numbers
        boolean lookup = u.toString().startsWith(ContactsContract.PhoneLookup.CONTENT_FILTER_URI + "/");
        if (u.equals(ContactsContract.CommonDataKinds.Phone.CONTENT_URI) || lookup) {
            for (Map<String, Object> phone : phones) {
                if (lookup && !PhoneNumberUtils.compare((String) phone.get("data1"), u.getLastPathSegment())) continue;
                Object[] row = new Object[p.length];
                for (int i = 0; i < p.length; i++) row[i] = phone.get(p[i]);
                c.addRow(row);
            }
        }
        return c;
    }
    @Override public String getType(Uri uri) { return null; }
    @Override public synchronized Uri insert(Uri uri, ContentValues values) {
        rows.add(values);
        return ContentUris.withAppendedId(uri, rows.size());
    }
    @Override public int delete(Uri uri, String s, String[] a) { return 0; }
    @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
}
