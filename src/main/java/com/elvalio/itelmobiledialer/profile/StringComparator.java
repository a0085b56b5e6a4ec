/*
 * Orders label names with String.compareTo, so the sort is case-sensitive and follows character
 * codes; an argument that is not a String fails the cast.
 */
package com.elvalio.itelmobiledialer.profile;

import java.util.Comparator;

final class StringComparator implements Comparator
    {
        final AdvanceSearchActivityProfile activity;

        StringComparator(AdvanceSearchActivityProfile activity)
        {
            this.activity = activity;
        }

        @Override
        public final int compare(Object first, Object second)
        {
            return ((String) first).compareTo((String) second);
        }
    }
