/*
 * Wraps one number string; equality and hash depend only on that string, and two null numbers
 * count as equal.
 */
package com.elvalio.itelmobiledialer.model;

public final class PhoneNumber {
    public enum PhoneNumberType {
        Mobile,
        Work,
        Home,
        Main,
        Other;

    }

    private String number;

    @Override
    public final int hashCode() {
        return number != null ? number.hashCode() : 0;
    }

    public final boolean equals(Object o) {
        if(o instanceof PhoneNumber) {
            PhoneNumber p = (PhoneNumber) o;
            // Null equals only null, matching hashCode, which returns 0 for a null number.
            return number != null ? number.equals(p.number) : p.number == null;
        } else {
            return false;
        }
    }
}
