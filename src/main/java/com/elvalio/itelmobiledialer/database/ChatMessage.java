/*
 * Mutable message record with public fields and no behaviour. Unset strings stay null, and
 * priority, the times, deleted and every int except decrypted start at zero or false.
 */
package com.elvalio.itelmobiledialer.database;

public final class ChatMessage {
    public short priority = 0;
    public String recipientId;
    public long createdAt = 0L;
    public long expiresAt = 0L;
    public double score;
    public String messageId;
    public long sentTime;
    public String senderId;
    public String subject;
    public String body;
    public String attachmentPath;
    public boolean deleted = false;
    public boolean read;

    // The message record that DialerService fills for DataHelper.insertMessage / insertGroupMessage.
    public String callId;
    public String number;
    public String groupId;
    public String content;
    public String rawContent;
    public String filePath;
    public String ocid;
    public String qcid;
    public String quotedContent;
    public String quotedFilePath;
    public String originator;
    public String mimeType;
    public int status;
    public int direction;
    public int unseen;
    public int editCount;
    public int broadcastId;
    /**
     * Unlike every other int field here, decrypted starts at 1 rather than 0.
     */
    public int decrypted = 1;
    public int e2e;
    public int shouldNotify;
    public boolean isTask;
    public long timestamp;
    public long futureTimestamp;
    public long burnAfterSeconds;
}
