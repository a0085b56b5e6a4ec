/*
 * Mutable holder for one download's settings, shared by a FileDownloader and its request and
 * listener objects. Its package-private fields are written after construction:
 * NonceResponseListener replaces nonce and password, and FileDownloader.finishDownload may append
 * to message before passing it, showResult and the outcome to callback.
 */
package com.elvalio.itelmobiledialer.profile;

import java.io.File;

public final class TransferParams {
    String user;
    String password;
    String nonce;
    String fileName;
    String extra;
    File targetFile;
    String message;
    boolean showResult;
    ProfileManager.DownloadCallback callback;
    boolean longMessage;
    int messageCode;

    public TransferParams(String user, String password, String nonce, String fileName, String extra, File targetFile, String message, boolean showResult, ProfileManager.DownloadCallback callback, boolean longMessage, int messageCode) {
        this.user = user;
        this.password = password;
        this.nonce = nonce;
        this.fileName = fileName;
        this.extra = extra;
        this.targetFile = targetFile;
        this.message = message;
        this.showResult = showResult;
        this.callback = callback;
        this.longMessage = longMessage;
        this.messageCode = messageCode;
    }
}
