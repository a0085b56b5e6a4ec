package com.elvalio.itelmobiledialer.database;

public final class SessionRecord {
    public int width;
    public long timestamp;
    public int bitrate;
    public int statusCode;
    public int height;

    public String sessionId;
    public String sessionKey;
}
