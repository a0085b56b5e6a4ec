package com.elvalio.itelmobiledialer.database;

/**
 * The call the service is placing or receiving: the other party's number, when it started and
 * its call log type.
 */
public final class CallLogEntry {
    public String number;
    public long startTime;
    public int type;
}
