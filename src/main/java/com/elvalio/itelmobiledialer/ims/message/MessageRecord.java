/*
 * Mutable holder for one message's addressing, content and delivery status, with chained setters
 * that each return this. It also tracks sending locally: markSent and isSent flag completion, and
 * shouldRetry counts attempts up to a fixed limit, separately from the stored retryCount.
 */
package com.elvalio.itelmobiledialer.ims.message;

import com.elvalio.itelmobiledialer.util.ByteArray;

public final class MessageRecord
{
    /**
     * Incremented only by shouldRetry; it is independent of retryCount, which is just stored and
     * returned.
     */
    int attempts;
    long expiry;
    int partCount;
    long fileSize;
    /**
     * contentType, contentId, fileName, expiry and sender are set through chained setters; this
     * class has no getters for them.
     */
    String contentType;
    String contentId;
    String fileName;

    public final boolean isSent()
    {
        return sent;
    }

    public final void markSent()
    {
        // Once set, nothing in this class resets sent back to false.
        sent = true;
    }

    // The argument is ignored; the pending tag is always cleared.
    public final void clearPendingTag(String pendingTag)
    {
        this.pendingTag = null;
    }

    String sender;
    boolean delivered;
    int state;
    int retryCount;
    long timestamp;
    boolean sent;
    String recipient;
    /**
     * Holds the given ByteArray object itself; setBody and getBody pass the reference through.
     */
    ByteArray body_byte;
    String reference;
    String callId;
    /**
     * Within this class, only written by clearPendingTag, which nulls it.
     */
    String pendingTag;

    public MessageRecord()
    {
        // A new record starts unsent with no counted attempts.
        this.sent = false;
        attempts = 0;
    }


    public final String getReference()
    {
        return reference;
    }

    /**
     * Setters return this so a record can be built in one chain, e.g. new
     * MessageRecord().setReference(r).setRecipient(to).
     */
    public final MessageRecord setReference(final String reference)
    {
        this.reference = reference;
        return this;
    }




    // Counts one more attempt; true while no more than two attempts were made.
    public final boolean shouldRetry()
    {
        // Increments before comparing, so calls 1 and 2 return true and call 3 returns false, as
        // do all later calls. The counter keeps growing.
        ++this.attempts;
        return attempts <= 2;
    }



    public final String getRecipient()
    {
        return recipient;
    }

    public final MessageRecord setRecipient(final String recipient)
    {
        this.recipient = recipient;
        return this;
    }

    public final MessageRecord setSender( final String sender)
    {
        this.sender = sender;
        return this;
    }

    public final String getCallId()
    {
        return callId;
    }

    public final MessageRecord setCallId(final String callId)
    {
        this.callId = callId;
        return this;
    }

    public final long getTimestamp()
    {
        return timestamp;
    }

    public final MessageRecord setTimestamp(final long timestamp)
    {
        this.timestamp = timestamp;
        return this;
    }

    public final int getRetryCount()
    {
        return retryCount;
    }

    public final MessageRecord setRetryCount(final int retryCount)
    {
        this.retryCount = retryCount;
        return this;
    }

    public final boolean isDelivered()
    {
        return delivered;
    }

    public final MessageRecord setDelivered(final boolean delivered)
    {
        this.delivered = delivered;
        return this;
    }

    public final int getState()
    {
        return state;
    }

    /**
     * Stores any int; no range check is applied to state.
     */
    public final MessageRecord setState(final int state)
    {
        this.state = state;
        return this;
    }

    public final ByteArray getBody()
    {
        return body_byte;
    }

    public final MessageRecord setBody(final ByteArray body)
    {
        this.body_byte = body;
        return this;
    }

    public final MessageRecord setContentType(final String contentType)
    {
        this.contentType = contentType;
        return this;
    }

    public final MessageRecord setContentId(final String contentId)
    {
        this.contentId = contentId;
        return this;
    }

    public final MessageRecord setFileName(final String fileName)
    {
        this.fileName = fileName;
        return this;
    }

    public final MessageRecord setExpiry(final long expiry)
    {
        this.expiry = expiry;
        return this;
    }

    public final int getPartCount()
    {
        return partCount;
    }

    public final MessageRecord setPartCount(final int partCount)
    {
        this.partCount = partCount;
        return this;
    }

    public final long getFileSize()
    {
        return fileSize;
    }

    public final MessageRecord setFileSize(final long fileSize)
    {
        this.fileSize = fileSize;
        return this;
    }
}
