package com.elvalio.itelmobiledialer.ims.helper;

/**
 * A stored message as the retry scheduler resends it: its text, delivery status and, for a
 * scheduled message, the time it is due (0 when none).
 */
public final class ImMessage {
    private final String content;
    private final int status;
    private final long scheduledTime;

    public ImMessage(String content, int status, long scheduledTime) {
        this.content = content;
        this.status = status;
        this.scheduledTime = scheduledTime;
    }

    public String getContent() {
        return content;
    }

    public int getStatus() {
        return status;
    }

    public long getScheduledTime() {
        return scheduledTime;
    }
}
