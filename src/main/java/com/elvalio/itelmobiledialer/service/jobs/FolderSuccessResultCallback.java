package com.elvalio.itelmobiledialer.service.jobs;

import android.util.Log;

import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.ResultCallback;

/**
 * Handles the file created in the root folder after folder creation failed.
 */
final class FolderSuccessResultCallback implements ResultCallback {
    private final FolderCreateResultCallback parent;

    FolderSuccessResultCallback(FolderCreateResultCallback parent) {
        this.parent = parent;
    }

    @Override
    public final void onResult(Result result) {
        // Tests the parent's contents, not the result passed in. Failure goes unlogged.
        if (parent.contents.getStatus().isSuccess()) {
            Log.d(CallRecordUploaderJob.TAG, "onResult: success");
        }
        parent.job.jobFinished(parent.job.jobParams, false);
    }
}
