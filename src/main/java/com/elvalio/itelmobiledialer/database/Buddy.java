package com.elvalio.itelmobiledialer.database;

public final class Buddy {
    public long createdAt;
    public String buddyId;
    public String status;
    public long updatedAt;
    public short presence = 1;
    public String buddyName;
    public String statusMessage;
    public String note = "";
}
