/*
 * Keeps the context from DatabaseManager.initialize only through a SoftReference, so the context
 * can still be garbage collected.
 */
package com.elvalio.itelmobiledialer.xdatabase;

import android.content.Context;

import java.lang.ref.SoftReference;

final class XReloader {
    enum ReloadType {
        CONTACT_DATA, BLOCKED_CONTACT_DATA
    }
    private static SoftReference<Context> contextRef;

    static void setContext(Context context) {
        contextRef = new SoftReference<>(context);
    }
}
