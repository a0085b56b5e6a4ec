package com.elvalio.itelmobiledialer.database;

public final class BurnEntry {
    public int burnTime;
    public long timestamp;
    public int messageType;
    public int entryType;
    public int timerIndex;

    public String callerId;
    public String number;
}
