package com.elvalio.itelmobiledialer.database;

/**
 * An SMS kept while the service has no connection: recipients, text, the time it was written,
 * its caller id, the delay for a scheduled send and the group it belongs to. DataHelper.addPendingSms
 * stores it as an unsent message.
 */
public final class PendingSms {
    public String number;
    public long time;
    public String content;
    public int status;
    public String callerId;
    public long futureTimeDiff;
    public String groupId;
}
