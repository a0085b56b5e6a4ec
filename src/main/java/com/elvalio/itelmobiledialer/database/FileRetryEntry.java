package com.elvalio.itelmobiledialer.database;

public final class FileRetryEntry {
    public int retryTimeGap;
    public String callerId;
    public short messageType;
    public String number;
    public long retryTime;
    public int retryCount;
}
