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
}
