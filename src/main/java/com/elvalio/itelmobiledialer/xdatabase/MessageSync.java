package com.elvalio.itelmobiledialer.xdatabase;

/**
 * Brings stored messages up to date after a schema step asked for it (NEED_MIME_TYPE_UPDATE):
 * fills their mime types on a background thread.
 */
public final class MessageSync {
    public static void startSync() {
        DatabaseManager.CompositeStore.CompositeWorker.start();
    }
}
