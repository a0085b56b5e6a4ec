/*
 * Reads and writes the device contacts provider through ContentResolver queries and batched
 * ContentProviderOperations. Most lookups check the READ_CONTACTS permission and the input first,
 * and return a sentinel (-1, null, "" or false) when either check fails. saveContact and
 * removeStaleContacts keep the raw contacts of one account name and type in step with a
 * server-side list. Both key each raw contact on the number stored in its SYNC1 column.
 * saveContact inserts or updates a single entry, and removeStaleContacts deletes entries whose
 * digits are missing from the server set. The photo helpers turn a number into a contact id with
 * the id lookups and then build or open that contact's photo.
 */
package com.elvalio.itelmobiledialer.util;

import android.Manifest;
import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.ContactsContract;
import android.util.Log;

import androidx.core.content.ContextCompat;

import com.elvalio.itelmobiledialer.database.DataHelper;
import com.elvalio.itelmobiledialer.phonebook.ContactEntry;
import com.elvalio.itelmobiledialer.profile.ProfileManager;
import com.elvalio.pbxdialer.R;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashSet;

/**
 * Helper class to load contact specific data.
 */
public final class ContactHelper {


    /**
     * Get Contact Id by Contact Name
     */
    public static long getContactIdByName(Context context, String contactName) {
        // -1 is the result on missing permission, an empty name, a null cursor or no matching row.
        long contactId = -1;
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_CONTACTS)
                != PackageManager.PERMISSION_GRANTED) {
            return contactId;
        }
        if (contactName == null || contactName.equals("")) {
            return contactId;
        }

        // The filter URI matches the name loosely, so the selection keeps only rows whose display
        // name equals the input exactly or equals it with a leading "+": input "123" also matches
        // a contact named "+123".
        Cursor cursor = context.getContentResolver().query(
                Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_FILTER_URI, Uri.encode(contactName)),
                new String[]{ContactsContract.PhoneLookup.DISPLAY_NAME, ContactsContract.PhoneLookup._ID},
                ContactsContract.PhoneLookup.DISPLAY_NAME + " = ?" +
                        " or " + ContactsContract.PhoneLookup.DISPLAY_NAME + " = ?",
                new String[]{contactName, "+" + contactName}, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                // Every row overwrites contactId, so when several contacts match, the id from the
                // last row is returned.
                do {
                    // Read with getInt and then widened into the long result, unlike the number
                    // lookup below, which uses getLong.
                    contactId = cursor.getInt(cursor.getColumnIndexOrThrow(ContactsContract.PhoneLookup._ID));
                } while (cursor.moveToNext());
            }
            cursor.close();
        }

        return contactId;
    }

    /**
     * Get Contact Id by Contact Number
     */
    public static long getContactIdByNumber(Context context, String contactNumber) {
        long contactId = -1;
        if (contactNumber == null || contactNumber.equals("")) {
            return contactId;
        }

        if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_CONTACTS)
                != PackageManager.PERMISSION_GRANTED) {
            return contactId;
        }

        // PhoneLookup matches the number against stored phone numbers using the provider's own
        // matching, so no selection is passed.
        Cursor cursor = context.getContentResolver().query(
                Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(contactNumber)),
                new String[]{ContactsContract.PhoneLookup.DISPLAY_NAME, ContactsContract.PhoneLookup._ID},
                null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                // As in the name lookup, the last matching row decides the returned id.
                do {
                    contactId = cursor.getLong(cursor.getColumnIndexOrThrow(ContactsContract.PhoneLookup._ID));
                } while (cursor.moveToNext());
            }
            cursor.close();
        }

        return contactId;
    }

    /**
     * Resolves a number to a name through the app's DataHelper store instead of the device
     * provider; null on missing permission, empty input, no entry, or any exception, which is only
     * printed.
     */
    public static String getContactName(Context context, String contactNumber) {
        String name = null;
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_CONTACTS)
                != PackageManager.PERMISSION_GRANTED) {
            return name;
        }

        if (contactNumber == null || contactNumber.equals("")) {
            return name;
        }

        try {
            ContactEntry contactEntry = DataHelper.getInstance(context).getContactByNumber(contactNumber);
            if (contactEntry != null)
                name = contactEntry.name;
        } catch (Exception exception) {
            exception.printStackTrace();
        }
        return name;
    }

    /**
     * True as soon as the PhoneLookup query returns at least one row; false on missing permission,
     * empty input, a null cursor, no row or any exception.
     */
    public static boolean hasContact(Context context, String contactNumber) {
        boolean has_contact = false;

        if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_CONTACTS)
                != PackageManager.PERMISSION_GRANTED) {
            return has_contact;
        }

        if (contactNumber == null || contactNumber.equals("")) {
            return has_contact;
        }

        Cursor cursor = null;
        // The early returns inside the try still run the finally block, so the cursor is closed on
        // every path.
        try {
            cursor = context.getContentResolver().query(
                    Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(contactNumber)),
                    new String[]{ContactsContract.PhoneLookup._ID},
                    null, null, null);
            if (cursor == null) {
                return false;
            }
            if (cursor.moveToFirst()) {
                return true;
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return has_contact;
    }


    /**
     * Takes a contact id and returns one email address of that contact, or null when permission is
     * missing or the contact has none.
     */
    public static String getEmailAddress(Context reachable, long id) {

        String data = null;
        if (ContextCompat.checkSelfPermission(reachable, Manifest.permission.READ_CONTACTS)
                != PackageManager.PERMISSION_GRANTED) {
            return data;
        }

        Uri uri = ContactsContract.CommonDataKinds.Email.CONTENT_URI;

        String[] projection = new String[]{
                ContactsContract.CommonDataKinds.Email._ID,
                ContactsContract.CommonDataKinds.Email.CONTACT_ID,
                ContactsContract.CommonDataKinds.Email.DATA, // Email id
                ContactsContract.CommonDataKinds.Email.TYPE // Type of email Blank or CUStomLabel
        };

        // The id is placed into the selection as a quoted literal instead of a bound argument.
        String selection = ContactsContract.CommonDataKinds.Email.CONTACT_ID + " = '" + id + "'";

        // Rows are sorted by address with localized ascending collation, so the first row holds
        // the alphabetically first address.
        Cursor crsr = reachable.getContentResolver().query(uri, projection, selection, null,
                ContactsContract.CommonDataKinds.Email.DATA + " COLLATE LOCALIZED ASC");
        Log.d("result found", "" + crsr.getCount());
        int email_id = crsr.getColumnIndex(ContactsContract.CommonDataKinds.Email.DATA);
        // only the first address is used
        if (crsr.moveToNext()) {
            data = crsr.getString(email_id);
        }
        crsr.close();
        return data;
    }


    /**
     * Returns the contact's lookup key for an email address or a phone number; "" on missing
     * permission, empty input, no match or any exception.
     */
    public static String getContactLookupKey(Context context, String contactNumber) {
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_CONTACTS)
                != PackageManager.PERMISSION_GRANTED) {
            return "";
        }

        Cursor cursor = null;
        String LOOKUP_KEY = "";
        try {

            // The input is first passed through DialerUtils.underscoreToAtSign; if
            // DialerUtils.isEmailAddress accepts the result the email lookup is used, otherwise the
            // phone lookup.
            if (DialerUtils.isEmailAddress(DialerUtils.underscoreToAtSign(contactNumber))) {
                // Email Id provided
                if (contactNumber == null || contactNumber.equals("")) {
                    return LOOKUP_KEY;
                }
                // The converted address is appended to the email lookup URI as it is, without
                // Uri.encode, unlike the phone branch below.
                Uri uri = Uri.withAppendedPath(ContactsContract.CommonDataKinds.Email.CONTENT_LOOKUP_URI, DialerUtils.underscoreToAtSign(contactNumber));

                String[] projection = new String[]{ContactsContract.CommonDataKinds.Email.LOOKUP_KEY,
                        ContactsContract.CommonDataKinds.Email.DISPLAY_NAME};

                cursor = context.getContentResolver().query(uri, projection, null, null, null);

                // Only the first matching row is read; the display name in the projection is never
                // used.
                if (cursor != null && cursor.moveToFirst()) {
                    LOOKUP_KEY = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Email.LOOKUP_KEY));
                }
                if (cursor != null) cursor.close();
                return LOOKUP_KEY;
            }


            if (contactNumber == null || contactNumber.equals("")) {
                return LOOKUP_KEY;
            }
            // The phone branch encodes the number before appending it to the filter URI.
            Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(contactNumber));

            String[] projection = new String[]{ContactsContract.PhoneLookup.LOOKUP_KEY,
                    ContactsContract.PhoneLookup.DISPLAY_NAME};

            cursor = context.getContentResolver().query(uri, projection, null, null, null);

            if (cursor != null && cursor.moveToFirst()) {
                LOOKUP_KEY = cursor.getString(cursor.getColumnIndex(ContactsContract.PhoneLookup.LOOKUP_KEY));
            }
            if (cursor != null) cursor.close();
            return LOOKUP_KEY;

        } catch (Exception ignored) {

        }


        // Reached only when the try block throws, since each branch returns on its own.
        return "";
    }


    /**
     * Holds the generic columns of a single Data row: value is DATA1, subType is DATA2, label is
     * DATA3, and mimeType tells how those columns are to be read.
     */
    public static final class ContactData {
        public Uri uri;
        public String mimeType;
        public String subType;
        public String label;
        public String value;
        public String displayName;
    }

    /**
     * Copies the first row of the given data URI into a ContactData. When the query returns no
     * rows, an empty ContactData with all fields null is returned. The method returns null when
     * permission is missing, the URI is null or the query or close throws.
     */
    public static ContactData loadContactData(Context context, Uri uri) {
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_CONTACTS)
                != PackageManager.PERMISSION_GRANTED) {
            return null;
        }

        if (null == uri) return null;

        try {
            ContactData item = new ContactData();
            // A null projection asks for every column, so the column lookups below rely on the URI
            // pointing at Data rows.
            Cursor cursor = context.getContentResolver().query(uri, null, null, null, null);
            if ((null != cursor) && cursor.moveToFirst()) {
                item.uri = uri;
                item.mimeType = cursor.getString(cursor.getColumnIndex(ContactsContract.Data.MIMETYPE));
                item.value = cursor.getString(cursor.getColumnIndex(ContactsContract.Data.DATA1));
                item.subType = cursor.getString(cursor.getColumnIndex(ContactsContract.Data.DATA2));
                item.label = cursor.getString(cursor.getColumnIndex(ContactsContract.Data.DATA3));
                item.displayName = cursor.getString(cursor.getColumnIndex(ContactsContract.Data.DISPLAY_NAME));
            }
            cursor.close();
            return item;

        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Deletes every raw contact of the given account whose SYNC1 number, reduced to digits, is not
     * in serverNumberSet. The set must therefore hold digits-only strings. For example, SYNC1
     * "+880 17" becomes "88017" and is kept only if the set contains "88017".
     */
    public static void removeStaleContacts(Context context, String account_name, String account_type, HashSet<String> serverNumberSet) throws Exception {

        if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_CONTACTS)
                != PackageManager.PERMISSION_GRANTED) {
            return;
        }

        // Removing stale Contacts

        String[] INPUT_COLUMNS = new String[]{
                ContactsContract.RawContacts._ID,
                ContactsContract.RawContacts.ACCOUNT_NAME,
                ContactsContract.RawContacts.ACCOUNT_TYPE,
                ContactsContract.RawContacts.CONTACT_ID,
                ContactsContract.RawContacts.SYNC1,
        };


        // Where array for filtering
        ArrayList<String> whereList = new ArrayList<>();
        // The values are added in the same order as the two placeholders in select.
        whereList.add(account_name);
        whereList.add(account_type);

        String select = "(" + ContactsContract.RawContacts.ACCOUNT_NAME + " = ? and " +
                ContactsContract.RawContacts.ACCOUNT_TYPE + " = ? )";

        String[] where = new String[whereList.size()];
        where = whereList.toArray(where);

        // Fetch old device contact id for this account name and type
        ContentResolver resolver = context.getContentResolver();
        Cursor contacts = resolver.query(ContactsContract.RawContacts.CONTENT_URI, INPUT_COLUMNS, select, where, null);
        if (contacts != null && contacts.moveToFirst()) {
            do {

                long contactId = contacts.getLong(contacts.getColumnIndex(ContactsContract.RawContacts.CONTACT_ID));
                String number = contacts.getString(contacts.getColumnIndex(ContactsContract.RawContacts.SYNC1));
                // Inside a do-while, continue jumps to the moveToNext condition, so kept rows also
                // skip the log line and the pause.
                if (serverNumberSet.contains(number.replaceAll("\\D", ""))) {
                    continue;
                }
                int status = 0;
                String id_str = String.valueOf(contactId);
                {
                    if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_CONTACTS)
                            != PackageManager.PERMISSION_GRANTED) {
                        status = -1;
                    } else {

                        // The delete targets only rows that match the account, the contact id and
                        // the exact SYNC1 value read from this row.
                        String where_name = ContactsContract.RawContacts.ACCOUNT_NAME + "= ? and " +
                                ContactsContract.RawContacts.ACCOUNT_TYPE + "= ? " +
                                " AND " + ContactsContract.RawContacts.CONTACT_ID +
                                " = ? AND " + ContactsContract.RawContacts.SYNC1 + " = ? ";

                        String where_value[] = {account_name, account_type, id_str, number};

                        // CALLER_IS_SYNCADAPTER=true makes the provider remove the raw contact
                        // rows outright instead of only flagging them as deleted; status receives
                        // the number of rows removed.
                        status = context.getContentResolver().

                                delete(ContactsContract.RawContacts.CONTENT_URI.buildUpon().appendQueryParameter(
                                        ContactsContract.CALLER_IS_SYNCADAPTER,
                                        "true")
                                        .build(),
                                        where_name,
                                        where_value
                                );
                    }
                }
                Log.i("ContactEngine", "Deleting Raw contact with id: " + contactId + " and number: " + number + " status: " + status);
                try {
                    // Blocks the calling thread for 100 ms after each deletion, so 50 stale
                    // entries add about 5 seconds.
                    Thread.sleep(100);
                } catch (Exception e) {

                    e.printStackTrace();
                }
            } while (contacts.moveToNext());
        }
        if (contacts != null)
            contacts.close();
    }

    /**
     * Inserts or updates the raw contact of this account whose SYNC1 equals the number, along with
     * its name, organization, custom action rows and optional profile photo.
     */
    public static void saveContact(Context context, String account_name, String account_type, String contactName, String contactNumber, String designation, String organization) {
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_CONTACTS)
                != PackageManager.PERMISSION_GRANTED) {
            return;
        }

        // Gives the number a leading "+" so the SYNC1 lookup and stored values use one form:
        // "8801" becomes "+8801", while "+8801" stays as it is.
        if (!contactNumber.startsWith("+")) {
            contactNumber = "+" + contactNumber;
        }
        // -1 means no raw contact of this account carries the number, which selects the insert
        // branch below.
        long contact_id = -1;
        Cursor contacts;
        {


            String[] INPUT_COLUMNS = new String[]{ContactsContract.RawContacts._ID, ContactsContract.RawContacts.ACCOUNT_NAME, ContactsContract.RawContacts.ACCOUNT_TYPE, ContactsContract.RawContacts.CONTACT_ID, ContactsContract.RawContacts.SYNC1,};

            String where = ContactsContract.RawContacts.ACCOUNT_NAME + "= ? and " + ContactsContract.RawContacts.ACCOUNT_TYPE + "= ? and " + ContactsContract.RawContacts.SYNC1 + "= ?";


            String where_value[] = {account_name, account_type, contactNumber};

            // Fetch old device contact id for this account name and type
            ContentResolver resolver = context.getContentResolver();
            contacts = resolver.query(ContactsContract.RawContacts.CONTENT_URI, INPUT_COLUMNS, where, where_value, null);
            // The last matching row's aggregate contact id is kept.
            if (contacts != null && contacts.moveToFirst()) {
                do {
                    contact_id = contacts.getLong(contacts.getColumnIndex(ContactsContract.RawContacts.CONTACT_ID));

                } while (contacts.moveToNext());
            }
            if (contacts != null)
                contacts.close();

        }
        if (contact_id != -1) {


            // if contact id exists then do the update operation

            ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();

            String id_str = String.valueOf(contact_id);

            if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_CONTACTS)
                    == PackageManager.PERMISSION_GRANTED) {

                {

                    // Updates rows selected by aggregate contact id and structured-name mimetype;
                    // an update writes nothing when no such row exists.
                    String where = ContactsContract.Data.CONTACT_ID + "= ? and " + ContactsContract.Data.MIMETYPE + " = ?";

                    ContentProviderOperation.Builder normal_builder = ContentProviderOperation.newUpdate(ContactsContract.Data.CONTENT_URI).withSelection(where, new String[]{id_str, ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE}).withValue(ContactsContract.CommonDataKinds.StructuredName.DISPLAY_NAME, contactName);



                    operations.add(normal_builder.build());

                    {
                        // Only an existing organization row of type TYPE_WORK is updated, which is
                        // the type the insert branch writes.
                        String where_org = ContactsContract.Data.CONTACT_ID + "= ? and " + ContactsContract.CommonDataKinds.Organization.TYPE + " = ? and " + ContactsContract.Data.MIMETYPE + " = ?";

                        ContentProviderOperation.Builder normal_builder_org = ContentProviderOperation.newUpdate(ContactsContract.Data.CONTENT_URI).withSelection(where_org, new String[]{id_str, String.valueOf(ContactsContract.CommonDataKinds.Organization.TYPE_WORK), ContactsContract.CommonDataKinds.Organization.CONTENT_ITEM_TYPE}).withValue(ContactsContract.CommonDataKinds.Organization.COMPANY, organization).withValue(ContactsContract.CommonDataKinds.Organization.TITLE, designation);


                        operations.add(normal_builder_org.build());
                    }

                    // Update Photo
                    if (ProfileManager.profilePictureExists(context, contactNumber.replaceAll("\\D", ""))) {

                        Bitmap image = BitmapFactory.decodeFile(ProfileManager.getProfilePictureFile(context, contactNumber.replaceAll("\\D", "")).getAbsolutePath());

                        if (image != null) {

                            ByteArrayOutputStream baos = new ByteArrayOutputStream();

                            // PNG is lossless, so the quality value of 75 has no effect.
                            image.compress(Bitmap.CompressFormat.PNG, 75, baos);


                            // Matches only the photo row flagged IS_SUPER_PRIMARY=1, which the
                            // insert branch sets when it adds a photo.
                            String where_phone = ContactsContract.Data.CONTACT_ID + "= ? and " + ContactsContract.Data.IS_SUPER_PRIMARY + " = ? and " + ContactsContract.Data.MIMETYPE + " = ?";

                            ContentProviderOperation.Builder normal_builder_photo = ContentProviderOperation

                                    .newUpdate(ContactsContract.Data.CONTENT_URI)

                                    .withSelection(where_phone, new String[]{id_str, "1", ContactsContract.CommonDataKinds.Photo.CONTENT_ITEM_TYPE})


                                    .withValue(ContactsContract.CommonDataKinds.Photo.PHOTO, baos.toByteArray());

                            operations.add(normal_builder_photo.build());


                            try {
                                baos.flush();

                            } catch (Exception ex) {

                                ex.printStackTrace();
                            }

                        }
                    }
                }

                try {
                    // The update batch is applied in one call; a failure is only printed, and the
                    // method still returns normally.
                    context.getContentResolver().applyBatch(ContactsContract.AUTHORITY, operations);


                    Log.i("ContactEngine", "Update done");
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        } else {
            // otherwise insert a new raw contact with all its data rows in one batch


            if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_CONTACTS)
                    == PackageManager.PERMISSION_GRANTED) {

                {

                    // Every data row below takes its RAW_CONTACT_ID from result 0, so the
                    // RawContacts insert must stay first in this list.
                    ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();

                    ContentProviderOperation.Builder normal_builder = ContentProviderOperation.newInsert(ContactsContract.RawContacts.CONTENT_URI);

                    normal_builder.withValue(ContactsContract.RawContacts.ACCOUNT_NAME, account_name);
                    normal_builder.withValue(ContactsContract.RawContacts.ACCOUNT_TYPE, account_type);
                    normal_builder.withValue(ContactsContract.RawContacts.SYNC1, contactNumber);
                    operations.add(normal_builder.build());


                    normal_builder = ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI);
                    // Back reference 0 fills RAW_CONTACT_ID with the id produced by the first
                    // operation in the batch.
                    normal_builder.withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, 0);
                    normal_builder.withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE);
                    normal_builder.withValue(ContactsContract.CommonDataKinds.StructuredName.DISPLAY_NAME, contactName);

                    operations.add(normal_builder.build());


                    normal_builder = ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI);
                    normal_builder.withValueBackReference(ContactsContract.CommonDataKinds.Phone.RAW_CONTACT_ID, 0);
                    normal_builder.withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE);
                    normal_builder.withValue(ContactsContract.CommonDataKinds.Phone.NUMBER, contactNumber);
                    normal_builder.withValue(ContactsContract.CommonDataKinds.Phone.TYPE, ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE);
                    operations.add(normal_builder.build());

                    // audio
                    {
                        // The audio, video and chat rows use custom mimetypes from string
                        // resources. Each stores the number in Phone.NUMBER (DATA1), a label in
                        // DATA2 and a summary in DATA3, for example "Call (+8801)".
                        String audio_mime_type = context.getString(R.string.mime_type_audio_call);
                        String call_label = "Call";

                        normal_builder = ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI);
                        normal_builder.withValueBackReference(ContactsContract.CommonDataKinds.Phone.RAW_CONTACT_ID, 0);
                        normal_builder.withValue(ContactsContract.Data.MIMETYPE, audio_mime_type);
                        normal_builder.withValue(ContactsContract.CommonDataKinds.Phone.NUMBER, contactNumber);
                        normal_builder.withValue(ContactsContract.Data.DATA2, call_label);
                        normal_builder.withValue(ContactsContract.Data.DATA3, call_label + " (" + contactNumber + ")");
                        operations.add(normal_builder.build());
                    }

                    //video

                    {
                        String video_mime_type = context.getString(R.string.mime_type_video_call);
                        String videocall_label = "Video Call";

                        normal_builder = ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI);
                        normal_builder.withValueBackReference(ContactsContract.CommonDataKinds.Phone.RAW_CONTACT_ID, 0);
                        normal_builder.withValue(ContactsContract.Data.MIMETYPE, video_mime_type);
                        normal_builder.withValue(ContactsContract.CommonDataKinds.Phone.NUMBER, contactNumber);
                        normal_builder.withValue(ContactsContract.Data.DATA2, videocall_label);
                        normal_builder.withValue(ContactsContract.Data.DATA3, videocall_label + " (" + contactNumber + ")");
                        operations.add(normal_builder.build());
                    }

                    {

                        String chat_mime_type = context.getString(R.string.mime_type_chat);
                        String chat_labele = "IM";

                        normal_builder = ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI);
                        normal_builder.withValueBackReference(ContactsContract.CommonDataKinds.Phone.RAW_CONTACT_ID, 0);
                        normal_builder.withValue(ContactsContract.Data.MIMETYPE, chat_mime_type);
                        normal_builder.withValue(ContactsContract.CommonDataKinds.Phone.NUMBER, contactNumber);
                        normal_builder.withValue(ContactsContract.Data.DATA2, chat_labele);
                        normal_builder.withValue(ContactsContract.Data.DATA3, chat_labele + " (" + contactNumber + ")");
                        operations.add(normal_builder.build());
                    }


                    // The organization row is written as TYPE_WORK so that the update branch's
                    // selection can find it later.
                    normal_builder = ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI);

                    normal_builder.withValueBackReference(ContactsContract.CommonDataKinds.Organization.RAW_CONTACT_ID, 0);

                    normal_builder.withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Organization.CONTENT_ITEM_TYPE);

                    normal_builder.withValue(ContactsContract.CommonDataKinds.Organization.COMPANY, organization);
                    normal_builder.withValue(ContactsContract.CommonDataKinds.Organization.TYPE, ContactsContract.CommonDataKinds.Organization.TYPE_WORK);
                    normal_builder.withValue(ContactsContract.CommonDataKinds.Organization.TITLE, designation);
                    normal_builder.withValue(ContactsContract.CommonDataKinds.Organization.TYPE, ContactsContract.CommonDataKinds.Organization.TYPE_WORK);
                    operations.add(normal_builder.build());

                    if (ProfileManager.profilePictureExists(context, contactNumber.replaceAll("\\D", ""))) {

                        Bitmap image = BitmapFactory.decodeFile(ProfileManager.getProfilePictureFile(context, contactNumber.replaceAll("\\D", "")).getAbsolutePath());

                        if (image != null) {

                            ByteArrayOutputStream baos = new ByteArrayOutputStream();

                            image.compress(Bitmap.CompressFormat.PNG, 75, baos);

                            // The new photo row is marked IS_SUPER_PRIMARY so that later updates
                            // can select it.
                            ContentProviderOperation.Builder normal_builder_photo = ContentProviderOperation

                                    .newInsert(ContactsContract.Data.CONTENT_URI)

                                    .withValueBackReference(ContactsContract.CommonDataKinds.Photo.RAW_CONTACT_ID, 0)

                                    .withValue(ContactsContract.Data.IS_SUPER_PRIMARY, 1)
                                    .withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Photo.CONTENT_ITEM_TYPE)

                                    .withValue(ContactsContract.CommonDataKinds.Photo.PHOTO, baos.toByteArray());

                            operations.add(normal_builder_photo.build());


                            try {
                                baos.flush();

                            } catch (Exception ex) {

                                ex.printStackTrace();
                            }

                        }
                    }
                    try {
                        // All inserts are applied together; a failure is only printed.
                        context.getContentResolver().applyBatch(ContactsContract.AUTHORITY, operations);

                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            }
        }
    }


    /**
     * Load the contacts picture
     *
     * @param Number String Number to look up
     * @return Bitmap      image bitmap
     */
    public static Bitmap loadContactPhoto(Context context, String Number) {
        // Returns the decoded contact photo for a number, or null on missing permission, empty
        // input, no matching contact or no photo stream.
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_CONTACTS)
                != PackageManager.PERMISSION_GRANTED) {
            return null;
        }

        if ((null == Number) || (Number.equals(""))) return null;

        // look up the id of the contact owning this number
        String ContactId;
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_CONTACTS)
                != PackageManager.PERMISSION_GRANTED) {
            ContactId = "-1";
        } else if (Number != null && !Number.equals("")) {
            Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(Number));
            String[] projection = new String[]{ContactsContract.PhoneLookup.DISPLAY_NAME, ContactsContract.PhoneLookup._ID};
            Cursor cursor = context.getContentResolver().query(uri, projection, null, null, null);
            // "" stays the result when the lookup finds nothing, and that sends control to the
            // null return below.
            ContactId = "";
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    do {
                        // As in the id lookups, the last matching row decides the id.
                        ContactId = cursor.getString(cursor.getColumnIndex(ContactsContract.PhoneLookup._ID));
                    } while (cursor.moveToNext());
                }
                cursor.close();
            }
        } else {
            ContactId = "-1";
        }

        if ((null == ContactId) || (ContactId.equals(""))) return null;

        // The id comes from the provider's _ID column, so it parses as a number.
        long ID = Long.parseLong(ContactId);

        InputStream input = null;


        if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_CONTACTS)
                == PackageManager.PERMISSION_GRANTED) {
            if (ID >= 0) {
                input = ContactsContract.Contacts.openContactPhotoInputStream(
                        context.getContentResolver(),
                        ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, ID));
            } else {
                return null;
            }
        }

        if (null != input) {
            // A null input stream means the contact has no photo, and the method returns null.
            return BitmapFactory.decodeStream(input);
        }

        return null;
    }

    /**
     * Checks that a Photo data row exists for the contact before building its photo URI; null on
     * missing permission, a null cursor, no row or any exception.
     */
    private static Uri getPhotoUri(Context context, long contactId) {

        if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_CONTACTS)
                != PackageManager.PERMISSION_GRANTED) {
            return null;
        }

        try {
            ContentResolver contentResolver = context.getContentResolver();

            Cursor cursor = contentResolver
                    .query(ContactsContract.Data.CONTENT_URI,
                            null,
                            ContactsContract.Data.CONTACT_ID
                                    + "=" + contactId + " AND "
                                    + ContactsContract.Data.MIMETYPE + "='"
                                    + ContactsContract.CommonDataKinds.Photo.CONTENT_ITEM_TYPE + "'",
                            null, null);

            if (cursor == null) {
                return null;
            }


            if (!cursor.moveToFirst()) {
                cursor.close();
                return null; // no photo
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }


        // For contact id 42 the result is Contacts.CONTENT_URI/42 with the "photo" directory
        // appended.
        Uri person = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, contactId);

        return Uri.withAppendedPath(person, ContactsContract.Contacts.Photo.CONTENT_DIRECTORY);
    }

    /**
     * The -1 from getContactIdByNumber covers missing permission, a null cursor and no match, so
     * each of these yields null here.
     */
    public static Uri getPhotoUriByNumber(Context context, String number) {
        if (number != null && !number.equals("")) {
            long id = getContactIdByNumber(context, number);
            if (id == -1) {
                return null;
            }
            return getPhotoUri(context, id);
        }
        return null;
    }


}
