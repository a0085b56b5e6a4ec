/*
 * Plain holder for one call's participants, start time, type and duration.
 */
package com.elvalio.itelmobiledialer.database;

public final class CallRecord {
    public String callerId;
    public long startTime;
    public String calleeId;
    public int callType;
    public int duration;
}
