/*
 * Result callback for a DriveUploadTask that ignores its result argument and logs success only
 * when the task's driveContents status reports success.
 */
package com.elvalio.itelmobiledialer.service;

import android.util.Log;

final class RecordUploadLogCallback implements com.google.android.gms.common.api.ResultCallback {
    final DriveUploadTask uploadTask;

    RecordUploadLogCallback(DriveUploadTask uploadTask) {
        super();
        this.uploadTask = uploadTask;
    }

    @Override
    public final void onResult(com.google.android.gms.common.api.Result result) {
        if (uploadTask.driveContents.getStatus().isSuccess()) {
            Log.d("callRecordUpload", "onResult: success");
        }
    }
}
