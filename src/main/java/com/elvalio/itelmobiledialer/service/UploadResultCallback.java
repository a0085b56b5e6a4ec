package com.elvalio.itelmobiledialer.service;

import android.util.Log;

import com.google.android.gms.drive.b;

final class UploadResultCallback implements com.google.android.gms.common.api.h {
    final CallRecordUploadService service;

    UploadResultCallback(CallRecordUploadService callRecordUploadService) {
        super();
        service = callRecordUploadService;
    }

    @Override
    public final void a(com.google.android.gms.common.api.g result) {
        // The cast throws ClassCastException for any other result type. When b().d() is false,
        // nothing is logged or uploaded.
        b.a contentsResult = ((b.a) result);

        if (contentsResult.b().d()) {
            Log.d("callRecordUpload", "onResult: upload it here");
            CallRecordUploadService.uploadCallRecord(service, contentsResult);
        }
    }
}
