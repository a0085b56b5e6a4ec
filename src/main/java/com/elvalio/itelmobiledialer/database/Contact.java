/*
 * Mutable holder for one contact's name, avatar, number and numeric type.
 */
package com.elvalio.itelmobiledialer.database;

public final class Contact {
    public String contactName;
    public String avatar;
    public String contactNumber;
    public int contactType;
}
