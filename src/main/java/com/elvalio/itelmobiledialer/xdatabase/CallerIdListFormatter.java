package com.elvalio.itelmobiledialer.xdatabase;

import java.util.ArrayList;

/**
 * Turns a list of call ids into the rest of a "callerid ..." condition, e.g. {"a","b"} gives
 * "IN ('a','b')". Quotes are doubled so each id stays inside its string literal.
 */
final class CallerIdListFormatter {
    static String format(ArrayList<String> callerIds) {
        StringBuilder sb = new StringBuilder("IN (");
        if (callerIds != null) {
            for (int i = 0; i < callerIds.size(); i++) {
                if (i > 0) sb.append(',');
                sb.append('\'').append(String.valueOf(callerIds.get(i)).replace("'", "''")).append('\'');
            }
        }
        return sb.append(')').toString();
    }
}
