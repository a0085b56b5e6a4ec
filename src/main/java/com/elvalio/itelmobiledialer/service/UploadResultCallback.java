/*
 * Result callback for a Drive contents request that, on success, hands the service, the contents
 * result and a file path to CallRecordUploadService.uploadInBackground.
 */
package com.elvalio.itelmobiledialer.service;

import android.util.Log;

import com.google.android.gms.drive.DriveApi;

final class UploadResultCallback implements com.google.android.gms.common.api.ResultCallback {
    final CallRecordUploadService service;
    final String filePath;

    UploadResultCallback(CallRecordUploadService callRecordUploadService) {
        super();
        service = callRecordUploadService;
        // The path is read once, when the callback is built, so a later reassignment of the
        // service's filePath does not change this upload.
        filePath = callRecordUploadService.filePath;
    }

    @Override
    public final void onResult(com.google.android.gms.common.api.Result result) {
        // The cast throws ClassCastException for any other result type. When getStatus().isSuccess() is false,
        // nothing is logged or uploaded.
        DriveApi.DriveContentsResult contentsResult = ((DriveApi.DriveContentsResult) result);

        if (contentsResult.getStatus().isSuccess()) {
            Log.d("callRecordUpload", "onResult: upload it here");
            CallRecordUploadService.uploadInBackground(service, contentsResult, filePath);
        }
    }
}
