/*
 * Supplies a list of contact records and accepts new ones to add.
 */
package com.elvalio.itelmobiledialer.ims.chatWindow.interfaces;

import com.elvalio.itelmobiledialer.phonebook.ContactRecord;

import java.util.ArrayList;

public interface ContactListProvider {
    ArrayList<ContactRecord> getContacts();

    void addContact(ContactRecord contact);
}
