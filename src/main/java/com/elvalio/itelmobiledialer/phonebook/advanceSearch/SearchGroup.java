/*
 * Collects one group of advance-search results, holding either ContactEntry objects or names with
 * a name-to-number lookup, chosen once by the type string. allocate sizes a table of taken slots,
 * and getVacantNumbers reports the free ones as 1-based numbers. addEntry needs a names group and
 * addContact a contacts group, because the other list stays null.
 */
package com.elvalio.itelmobiledialer.phonebook.advanceSearch;

import com.elvalio.itelmobiledialer.phonebook.ContactEntry;

import java.util.ArrayList;
import java.util.HashMap;

public final class SearchGroup {
    public boolean sized = false;
    public ArrayList<String> names;
    public ArrayList<ContactEntry> contacts;
    public String title;
    public String type;
    public int matchCount = 0;
    public int selectedCount = 0;
    public int endIndex = -1;
    public int startIndex = -1;
    public int size = 0;
    public boolean[] taken;
    public HashMap<String, String> lookup;


    public SearchGroup(String type, String title) {
        // Officer-by-designation groups hold contacts, all others hold names.
        if (type.contains("OfficerByDesignation")) {
            contacts = new ArrayList<>();
        } else {
            names = new ArrayList<>();
        }
        lookup = new HashMap<>();
        this.title = title;
        this.type = type;
    }

    /**
     * Replaces any earlier table with all slots free. For example, allocate(3) gives taken =
     * {false, false, false}.
     */
    public final void allocate(int size) {
        this.size = size;
        this.sized = true;
        this.taken = new boolean[this.size];
    }

    /**
     * Before allocate, size is 0, so the loop does not run and an empty list comes back.
     */
    public final ArrayList<Integer> getVacantNumbers() {
        ArrayList<Integer> vacant = new ArrayList<>();
        for (int i = 0; i < size; i++) {
            if (!taken[i]) {
                // Slot indexes are 0-based but reported numbers are 1-based. For example, with
                // size 4 and only taken[1] set, the result is [1, 3, 4].
                vacant.add(i + 1);
            }
        }
        return vacant;
    }

    /**
     * Names are kept without duplicates. The lookup skips a number already stored under any name,
     * and otherwise overwrites the entry for that name. For example, ("100","A") then ("100","B")
     * leaves {A=100}, and a later ("200","A") makes it {A=200}.
     */
    public final void addEntry(String number, String name) {
        if (!names.contains(name)) names.add(name);
        if (!lookup.containsValue(number)) lookup.put(name, number);
    }

    public final void addContact(ContactEntry contact) {
        // Duplicates are found with ContactEntry's equals, and each add scans the whole list.
        if (!contacts.contains(contact)) contacts.add(contact);
    }
}
