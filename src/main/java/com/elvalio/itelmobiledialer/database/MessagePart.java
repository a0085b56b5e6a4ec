package com.elvalio.itelmobiledialer.database;

public final class MessagePart {
    int maxRetries = 0;
    int pageSize;
    String userName;
    String phone;
    int retryCount = 0;
    long lastSync;
    String deviceId;
    int timeout;
    String password;
    String email;

    public final void setMaxRetries(int maxRetries) {
        this.maxRetries = maxRetries;
    }

    public final void setRetryCount(int retryCount) {
        this.retryCount = retryCount;
    }

    public final void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }

    public final void setLastSync(long lastSync) {
        this.lastSync = lastSync;
    }

    public final void setUserName(String userName) {
        this.userName = userName;
    }

    public final void setPassword(String password) {
        this.password = password;
    }

    public final void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public final void setEmail(String email) {
        this.email = email;
    }

    public final void setTimeout(int timeout) {
        this.timeout = timeout;
    }

    public final void setPhone(String phone) {
        this.phone = phone;
    }
}
