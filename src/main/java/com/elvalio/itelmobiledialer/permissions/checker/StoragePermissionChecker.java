package com.elvalio.itelmobiledialer.permissions.checker;

import android.content.Context;

import com.elvalio.itelmobiledialer.permissions.PermissionActivityHelper;

/**
 * Tells whether the app may read and write shared storage: the storage group of
 * PermissionActivityHelper, checked against a context.
 */
public final class StoragePermissionChecker {
    private StoragePermissionChecker() {
    }

    public static PermissionActivityHelper getInstance(Context context) {
        return PermissionActivityHelper.Storage.get(context);
    }
}
