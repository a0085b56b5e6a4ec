package com.elvalio.itelmobiledialer.service;

import android.util.Log;

/**
 * Only logs; the check reads the folder callback's uploadRequest, so the result passed in is
 * ignored.
 */
final class FileCreatedLogCallback implements com.google.android.gms.common.api.h {
    final FolderResultCallback folderCallback;

    FileCreatedLogCallback(FolderResultCallback folderResultCallback) {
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
