/*
 * Orders strings by String.compareTo, which is case-sensitive and compares UTF-16 code units; a
 * null argument on either side throws.
 */
package com.elvalio.itelmobiledialer.phonebook;

import java.util.Comparator;

final class AdvanceSearchKeyComparator implements Comparator<String> {
    final AdvanceSearchActivity activity;

    AdvanceSearchKeyComparator(AdvanceSearchActivity activity) {
        this.activity = activity;
    }

    @Override
    public final int compare(String lhs, String rhs) {
        return lhs.compareTo(rhs);
    }
}
