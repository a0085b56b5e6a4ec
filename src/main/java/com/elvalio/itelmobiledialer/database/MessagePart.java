/*
 * Mutable holder for one numbered part of a multi-part message, with its number, ids, content and
 * date, filled through setters.
 */
package com.elvalio.itelmobiledialer.database;

public final class MessagePart {
    /**
     * outgoing and decrypted are int flags that start at 0 until their setters change them.
     */
    int outgoing = 0;
    int totalParts;
    String callId;
    String content;
    int decrypted = 0;
    long date;
    String number;
    /**
     * partNumber and totalParts are stored exactly as given, and no setter checks one against the
     * other.
     */
    int partNumber;
    String localCallId;
    String groupId;

    public final void setOutgoing(int outgoing) {
        this.outgoing = outgoing;
    }

    public final void setDecrypted(int decrypted) {
        this.decrypted = decrypted;
    }

    public final void setTotalParts(int totalParts) {
        this.totalParts = totalParts;
    }

    public final void setDate(long date) {
        this.date = date;
    }

    public final void setCallId(String callId) {
        this.callId = callId;
    }

    public final void setLocalCallId(String localCallId) {
        this.localCallId = localCallId;
    }

    public final void setNumber(String number) {
        this.number = number;
    }

    public final void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public final void setPartNumber(int partNumber) {
        this.partNumber = partNumber;
    }

    public final void setContent(String content) {
        this.content = content;
    }
}
