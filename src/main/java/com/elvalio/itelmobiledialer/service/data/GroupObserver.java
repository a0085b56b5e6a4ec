/*
 * Content observer the service registers on groupsUri; its onChange only forwards to the
 * superclass and swallows exceptions, so group changes do not refresh AppDataCache here.
 */
package com.elvalio.itelmobiledialer.service.data;

import android.database.ContentObserver;
import android.os.Handler;

/**
 * Watches groupsUri; a change checks noopLoading and reloads nothing.
 */
final class GroupObserver extends ContentObserver {
    final CommonDataLoaderService service;

    GroupObserver(CommonDataLoaderService service) {
        // With no handler, onChange runs on the delivering thread.
        super((Handler) null);
        this.service = service;
    }

    @Override
    public final boolean deliverSelfNotifications() {
        return true;
    }

    @Override
    public final void onChange(boolean selfChange) {
        try {
            super.onChange(selfChange);
            if (!this.service.noopLoading) {
                // nothing is reloaded for this change
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
