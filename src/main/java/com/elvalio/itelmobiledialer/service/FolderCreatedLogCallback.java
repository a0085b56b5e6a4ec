/*
 * Result callback for a file created in the Drive root folder. It ignores its result argument and
 * logs success based on the status of the parent callback's uploadRequest.
 */
package com.elvalio.itelmobiledialer.service;

import android.util.Log;

final class FolderCreatedLogCallback implements com.google.android.gms.common.api.ResultCallback {
    final FolderResultCallback folderCallback;

    FolderCreatedLogCallback(FolderResultCallback folderResultCallback) {
        super();
        folderCallback = folderResultCallback;
    }

    @Override
    public final void onResult(com.google.android.gms.common.api.Result result) {
        if (folderCallback.uploadRequest.getStatus().isSuccess()) {
            Log.d("callRecordUpload", "onResult: success");
        }
    }
}
