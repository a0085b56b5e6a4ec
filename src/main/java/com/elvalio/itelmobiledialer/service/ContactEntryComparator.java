package com.elvalio.itelmobiledialer.service;

import com.elvalio.itelmobiledialer.phonebook.ContactEntry;

import java.util.Comparator;

final class ContactEntryComparator implements Comparator {
	final SignupManager contactList;

	ContactEntryComparator(final SignupManager owner) {
		contactList = owner;
	}

	@Override
	public final int compare(Object obj, Object obj1) {
		ContactEntry contactentry = (ContactEntry)obj;
		ContactEntry contactentry1 = (ContactEntry)obj1;
		return contactentry.name.compareTo(contactentry1.name);
	}
}
