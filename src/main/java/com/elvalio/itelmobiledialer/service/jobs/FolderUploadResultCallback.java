package com.elvalio.itelmobiledialer.service.jobs;

import android.util.Log;

import com.google.android.gms.common.api.g;
import com.google.android.gms.common.api.h;

final class FolderUploadResultCallback implements h {
    private final UploadRunnable task;

    FolderUploadResultCallback(UploadRunnable task) {
        this.task = task;
    }

    @Override
    public final void a(g result) {
        if (task.contents.b().d()) {
            Log.d(CallRecordUploaderJob.TAG, "onResult: success");
        }
    }
}
