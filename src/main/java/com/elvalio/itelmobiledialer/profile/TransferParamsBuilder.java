/*
 * Fluent builder for TransferParams: each setter stores one value and returns the builder, and
 * build passes all eleven fields to the constructor.
 */
package com.elvalio.itelmobiledialer.profile;

import java.io.File;

public final class TransferParamsBuilder {
    private String user;
    private String password;
    /**
     * There are no setters for nonce and extra, so build always passes null for both; the nonce is
     * filled in later by NonceResponseListener.
     */
    private String nonce;
    private String fileName;
    private String extra;
    private File targetFile;
    private String message;
    /**
     * Unset values keep Java defaults: false for both flags, 0 for messageCode and null for the
     * rest.
     */
    private boolean showResult;
    private ProfileManager.DownloadCallback callback;
    private boolean longMessage;
    private int messageCode;

    public final TransferParamsBuilder setUser(String user) {
        this.user = user;
        return this;
    }

    public final TransferParamsBuilder setPassword(String password) {
        this.password = password;
        return this;
    }

    public final TransferParamsBuilder setFileName(String fileName) {
        this.fileName = fileName;
        return this;
    }

    public final TransferParamsBuilder setTargetFile(File targetFile) {
        this.targetFile = targetFile;
        return this;
    }

    public final TransferParamsBuilder setMessage(String message) {
        this.message = message;
        return this;
    }

    public final TransferParamsBuilder setShowResult(boolean showResult) {
        this.showResult = showResult;
        return this;
    }

    public final TransferParamsBuilder setCallback(ProfileManager.DownloadCallback callback) {
        this.callback = callback;
        return this;
    }

    public final TransferParamsBuilder setLongMessage(boolean longMessage) {
        this.longMessage = longMessage;
        return this;
    }

    public final TransferParamsBuilder setMessageCode(int messageCode) {
        this.messageCode = messageCode;
        return this;
    }

    /**
     * Each call creates a new TransferParams from the current values, so one builder can produce
     * several separate objects; a later setter call only affects objects built after it.
     */
    public final TransferParams build() {
        return new TransferParams(this.user, this.password, this.nonce, this.fileName, this.extra, this.targetFile, this.message, this.showResult, this.callback, this.longMessage, this.messageCode);
    }
}
