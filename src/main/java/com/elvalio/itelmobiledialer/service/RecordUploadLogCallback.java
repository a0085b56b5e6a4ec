package com.elvalio.itelmobiledialer.service;

import android.util.Log;

/**
 * Only logs; the check reads the upload task's drive contents, so the result passed in is ignored.
 */
final class RecordUploadLogCallback implements com.google.android.gms.common.api.h {
    final DriveUploadTask uploadTask;

    RecordUploadLogCallback(DriveUploadTask uploadTask) {
        super();
        this.uploadTask = uploadTask;
    }

    @Override
    public final void a(com.google.android.gms.common.api.g result) {
        if (uploadTask.driveContents.b().d()) {
            Log.d("callRecordUpload", "onResult: success");
        }
    }
}
