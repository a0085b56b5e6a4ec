package com.elvalio.itelmobiledialer.service.jobs;

import android.util.Log;

import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.ResultCallback;

final class FolderUploadResultCallback implements ResultCallback {
    private final UploadRunnable task;

    FolderUploadResultCallback(UploadRunnable task) {
        this.task = task;
    }

    @Override
    public final void onResult(Result result) {
        if (task.contents.getStatus().isSuccess()) {
            Log.d(CallRecordUploaderJob.TAG, "onResult: success");
        }
        task.job.jobFinished(task.job.jobParams, false);
    }
}
