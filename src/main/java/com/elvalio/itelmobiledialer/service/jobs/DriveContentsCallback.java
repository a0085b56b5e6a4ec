package com.elvalio.itelmobiledialer.service.jobs;

import android.util.Log;

import com.google.android.gms.common.api.g;
import com.google.android.gms.common.api.h;

final class DriveContentsCallback implements h {
    private final CallRecordUploaderJob job;

    DriveContentsCallback(CallRecordUploaderJob job) {
        this.job = job;
    }

    @Override
    public final void a(g result) {
        com.google.android.gms.drive.b.a driveContentsResult = (com.google.android.gms.drive.b.a) result;

        // The upload runs on its own thread, away from the callback's thread. A failed contents
        // request is dropped without job.b being called.
        if (driveContentsResult.b().d()) {
            Log.d(CallRecordUploaderJob.TAG, "onResult: upload it here");

            new Thread(new UploadRunnable(this.job, driveContentsResult)).start();

        }
    }
}
