package com.elvalio.itelmobiledialer.database;

public final class SmsRecord {
    public long date;
    public String number;
    public String callerId;
    public long delay;
    public short direction = 1;
    public String content;
    public String editedContent;
    public String groupId = "";
}
