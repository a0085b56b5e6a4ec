package com.elvalio.itelmobiledialer.service.jobs;

import android.util.Log;

import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.ResultCallback;

final class FileCreateResultCallback implements ResultCallback {
    private final FolderCreateResultCallback parent;

    FileCreateResultCallback(FolderCreateResultCallback parent) {
        this.parent = parent;
    }

    @Override
    public final void onResult(Result result) {
        // Tests the contents kept by the parent, not the result passed in. Failure goes unlogged.
        if (parent.contents.getStatus().isSuccess()) {
            Log.d(CallRecordUploaderJob.TAG, "onResult: success");
        }
        parent.job.jobFinished(parent.job.jobParams, false);
    }
}
