package com.elvalio.itelmobiledialer.phonebook;

import java.util.Comparator;

final class ContactNameComparator implements Comparator<ContactEntry> {
    final AdvanceSearchActivity activity;

    ContactNameComparator(AdvanceSearchActivity activity) {
        this.activity = activity;
    }

    @Override
    public final int compare(ContactEntry lhs, ContactEntry rhs) {
        // Case-sensitive order by name, so "b" sorts after "Z". A null name on lhs throws.
        return lhs.name.compareTo(rhs.name);
    }
}
