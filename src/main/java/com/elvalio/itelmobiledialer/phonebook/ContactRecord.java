/*
 * Builds one contact row from the cursor's current position, reading fixed column names. It also
 * decides whether the row starts a new alphabetic section by peeking at the previous row's name.
 */
package com.elvalio.itelmobiledialer.phonebook;

import android.database.Cursor;
import android.text.TextUtils;

import com.elvalio.itelmobiledialer.util.DialerUtils;

public final class ContactRecord {
    public boolean favourite;
    public boolean showHeader;
    public long contactId;
    public String actualPin;
    public String number;
    public String name;
    public String lookupKey;
    public String photoUri;
    public String processedNumber;
    public int rowId;
    public boolean subscriber;
    public String designation;
    public String officeName;

    /**
     * The cursor must already be positioned on the row to read, and every listed column must exist
     * in its projection.
     */
    public ContactRecord(Cursor cursor) {
        showHeader = false;
        subscriber = true;
        rowId = cursor.getInt(cursor.getColumnIndex("_id"));
        contactId = cursor.getLong(cursor.getColumnIndex("contact_id"));
        actualPin = cursor.getString(cursor.getColumnIndex("actual_pin"));
        number = cursor.getString(cursor.getColumnIndex("number"));
        name = cursor.getString(cursor.getColumnIndex("name"));
        lookupKey = cursor.getString(cursor.getColumnIndex("lookup_key"));
        photoUri = cursor.getString(cursor.getColumnIndex("photo_uri"));
        processedNumber = cursor.getString(cursor.getColumnIndex("processed_number"));
        designation = cursor.getString(cursor.getColumnIndex("designation"));
        officeName = cursor.getString(cursor.getColumnIndex("office_name"));
        favourite = cursor.getInt(cursor.getColumnIndex("is_favourite")) == 1;
        // A contact without a name falls back to its actualPin, run through
        // DialerUtils.underscoreToAtSign.
        if (TextUtils.isEmpty(name)) {
            name = DialerUtils.underscoreToAtSign(actualPin);
        }
        // A section header is shown on the first row and wherever the first letter differs from the previous row
        boolean isHeaderSet = false;
        if (cursor.getPosition() != 0) {
            if (cursor.moveToPrevious()) {
                String tempName = cursor.getString(cursor.getColumnIndex("name"));
                if (!TextUtils.isEmpty(tempName) && !TextUtils.isEmpty(name)) {
                    // The comparison is case-insensitive: previous "anna" with current "Bob"
                    // starts a header, while previous "Bella" with current "bob" does not.
                    if (!tempName.toLowerCase().startsWith(name.toLowerCase().substring(0, 1))) {
                        isHeaderSet = true;
                    }
                } else if (TextUtils.isEmpty(tempName) || !TextUtils.isEmpty(name)) {
                    cursor.moveToNext();
                } else {
                    isHeaderSet = true;
                }
            }
        } else {
            // Position 0 always starts a section.
            isHeaderSet = true;
        }
        showHeader = isHeaderSet;
        subscriber = true;
    }

    /**
     * Two records are equal when their rowId values match; any other object falls back to
     * Object.equals.
     */
    @Override
    public boolean equals(Object o) {
        if (o instanceof ContactRecord)
            return ((ContactRecord) o).rowId == rowId;
        return super.equals(o);
    }
}
