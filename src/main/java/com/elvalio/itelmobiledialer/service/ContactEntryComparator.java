/*
 * Orders ContactEntry objects by their name field with String.compareTo, so the order is
 * case-sensitive; an element of another type throws ClassCastException.
 */
package com.elvalio.itelmobiledialer.service;

import com.elvalio.itelmobiledialer.phonebook.ContactEntry;

import java.util.Comparator;

final class ContactEntryComparator implements Comparator {
	final SignupManager contactList;

	ContactEntryComparator(final SignupManager owner) {
		contactList = owner;
	}

	@Override
	public final int compare(Object first, Object second) {
		ContactEntry firstEntry = (ContactEntry)first;
		ContactEntry secondEntry = (ContactEntry)second;
		return firstEntry.name.compareTo(secondEntry.name);
	}
}
