package com.elvalio.itelmobiledialer.service.jobs;

import android.util.Log;

import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.ResultCallback;

final class DriveContentsCallback implements ResultCallback {
    private final CallRecordUploaderJob job;

    DriveContentsCallback(CallRecordUploaderJob job) {
        this.job = job;
    }

    @Override
    public final void onResult(Result result) {
        com.google.android.gms.drive.DriveApi.DriveContentsResult driveContentsResult = (com.google.android.gms.drive.DriveApi.DriveContentsResult) result;

        // The upload runs on its own thread, away from the callback's thread. A failed contents
        // request finishes the job here.
        if (driveContentsResult.getStatus().isSuccess()) {
            Log.d(CallRecordUploaderJob.TAG, "onResult: upload it here");

            new Thread(new UploadRunnable(this.job, driveContentsResult)).start();

        } else {
            this.job.jobFinished(this.job.jobParams, false);
        }
    }
}
