package com.elvalio.itelmobiledialer.database;

public final class Contact2 {
    public String contactName;
    public String avatar;
    public String contactNumber;
    public int contactType;
}
