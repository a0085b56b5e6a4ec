package com.elvalio.itelmobiledialer.service;

import android.util.Log;

/**
 * Same check as FileCreatedLogCallback: it reads uploadRequest's state and ignores the result
 * argument.
 */
final class FolderCreatedLogCallback implements com.google.android.gms.common.api.h {
    final FolderResultCallback folderCallback;

    FolderCreatedLogCallback(FolderResultCallback folderResultCallback) {
        super();
        folderCallback = folderResultCallback;
    }

    @Override
    public final void a(com.google.android.gms.common.api.g result) {
        if (folderCallback.uploadRequest.b().d()) {
            Log.d("callRecordUpload", "onResult: success");
        }
    }
}
