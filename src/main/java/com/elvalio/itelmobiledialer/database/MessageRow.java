package com.elvalio.itelmobiledialer.database;

public final class MessageRow {
    public int level;
    public String token;
    public String zone;
    public long sequence = 0L;
    public String displayName;
    public int page = 1;
    public String locale;
    public String email;
    public String phone;
    public String region;
    public short flags = 0;
    public boolean verified;
    public boolean enabled = false;
    public long createdTime;
    public short schemaVersion = 1;
    public String secret;
    public int limit = 1;
    public String scope;
    public String avatarUrl;
    public short retries = 0;
    public int accountId = 0;
    public int offset = 0;
    public String refreshToken;
    public long lastLogin;
    public String country;
    public short maxItems = 100;

    // The message record that history fetching and file messages hand to DataHelper.
    public String callerId;
    public String number;
    public String groupId;
    public String groupIdOrEmpty;
    public String content;
    public String mediaContent;
    public String filePath;
    public int messageType;
    public short deliveryStatus;
    public int readStatus;
    public int isEncrypted;
    public int editCount;
    /** is_im_ready_for_view: a stored record shows in its chat, as the column's default. */
    public int isView = 1;
    public boolean isGroup;
    public boolean isUntypedFile;
    public long date;
    public long time;
    public long serverTime;
    /** futuresendtime: the time a scheduled message is to be sent, 0 for one sent now. */
    public long viewTime;
}
