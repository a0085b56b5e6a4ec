/*
 * Builds a serializable contact either from one cursor row or from a bare number, and compares
 * contacts by lookup key and phone number. For DATABASE_CONTACT_APP rows the constructor reads the
 * app's own columns and prefers a name held in AppDataCache.nameCache. For
 * CONTACTS_CONTACTS_CONTACT rows it reads the system address-book columns and leaves the number
 * empty. hashCode uses only the lookup key, which agrees with equals because equal contacts always
 * share a non-null lookup key.
 */
package com.elvalio.itelmobiledialer.model;

import android.database.Cursor;
import android.database.SQLException;
import android.provider.ContactsContract;
import android.text.TextUtils;

import com.elvalio.itelmobiledialer.data.AppDataCache;
import com.elvalio.itelmobiledialer.data.UserSession;

import java.io.Serializable;

public class Contact implements Serializable {

    /**
     * Stays null for contacts built from a number, or from a null cursor, so equals then checks
     * the phone number as well as the key.
     */
    private ContactType contactType;
    public String name;
    public String phoneNumber;
    public String imageUri;
    public String lookUpKey = null;
    public String processedNumber;


    public enum ContactType {
        CONTACTS_CONTACTS_CONTACT, DATABASE_CONTACT_APP, DATABASE_CONTACT_NON_APP, ONLY_NUMBER
    }

    public Contact(ContactType contactType, Cursor cursor) {
        // With a null cursor every field keeps its default, contactType included.
        if (cursor == null) return;
        this.contactType = contactType;
        // DATABASE_CONTACT_NON_APP and ONLY_NUMBER match neither branch, so for them only
        // contactType is set.
        if (contactType == ContactType.DATABASE_CONTACT_APP) {
            try {
                phoneNumber = cursor.getString(cursor.getColumnIndex("processed_number"));
                // a cached name takes precedence over the stored one
                if (AppDataCache.nameCache.containsKey(phoneNumber)) {
                    name = AppDataCache.nameCache.get(phoneNumber);
                } else {
                    name = cursor.getString(cursor.getColumnIndex("name"));
                }
                // An empty or null name falls back to the number, so a row with number "12345" and
                // no name shows "12345".
                if (TextUtils.isEmpty(name)) {
                    name = phoneNumber;
                }
                imageUri = cursor.getString(cursor.getColumnIndex("photo_uri"));
                lookUpKey = cursor.getString(cursor.getColumnIndex("lookup_key"));
                // This reads the same column as phoneNumber, so for this type both fields hold the
                // same value.
                processedNumber = cursor.getString(cursor.getColumnIndex("processed_number"));
            } catch (SQLException e) {
                // Fields read before the failing column keep their values; the rest stay null.
                e.printStackTrace();
            }
        } else if (contactType == ContactType.CONTACTS_CONTACTS_CONTACT) {
            // The number is empty, not null, and equals ignores phone numbers whenever either side
            // has this type.
            phoneNumber = "";
            name = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
            imageUri = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.PHOTO_URI));
            lookUpKey = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.LOOKUP_KEY));
        }
    }


    public Contact(String number) {
        String myUsername = UserSession.getUsername();
        // number must be non-null because equals is called on it; a match with the logged-in
        // username is shown as "Myself".
        if (number.equals(myUsername)) {
            name = "Myself";
        } else {
            name = number;
        }
        phoneNumber = number;
        imageUri = null;
        lookUpKey = null;
    }


    @Override
    public boolean equals(Object o) {
        if (o instanceof Contact) {
            Contact c = (Contact) o;
            // Both keys must be non-null, so contacts built from a bare number, whose key is null,
            // never compare equal.
            boolean isLookUpKeyEquals = lookUpKey != null && c.lookUpKey != null && lookUpKey.equals(c.lookUpKey);
            boolean isPhoneNumberEquals = phoneNumber != null && c.phoneNumber != null && phoneNumber.equals(c.phoneNumber);
            // contacts from the system address book carry no phone number, so only the lookup key counts
            if (contactType == ContactType.CONTACTS_CONTACTS_CONTACT || c.contactType == ContactType.CONTACTS_CONTACTS_CONTACT) {
                isPhoneNumberEquals = true;
            }

            if (isLookUpKeyEquals && isPhoneNumberEquals) {
                return true;
            } else {
                return false;
            }
        } else {
            return false;
        }
    }

    @Override
    public int hashCode() {
        // A null key hashes to 0; any two equal contacts have the same non-null key, so their
        // hashes match.
        return lookUpKey == null ? 0 : lookUpKey.hashCode();
    }

    @Override
    public String toString() {
        return "Name : " + name + "\nPhone No : " + phoneNumber + "\nLook Up Key : " + lookUpKey + "\nImage Uri : " + imageUri;
    }


}
