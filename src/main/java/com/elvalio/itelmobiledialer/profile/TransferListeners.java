package com.elvalio.itelmobiledialer.profile;

/**
 * Progress callbacks of the streaming HTTP transfers; progress is a text such as "42%".
 */
public final class TransferListeners {

    private TransferListeners() {
    }

    public interface UploadProgressListener {
        void onUploadProgress(String key, String progress);
    }

    public interface DownloadProgressListener {
        void onDownloadProgress(String key, String progress);
    }
}
