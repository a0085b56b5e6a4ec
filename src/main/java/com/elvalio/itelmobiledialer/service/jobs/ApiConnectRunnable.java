package com.elvalio.itelmobiledialer.service.jobs;

import android.util.Log;

/**
 * Builds the client once and connects it. On later starts it reconnects the existing client
 * instead.
 */
final class ApiConnectRunnable implements Runnable {

    private final CallRecordUploaderJob job;

    ApiConnectRunnable(CallRecordUploaderJob job) {
        this.job = job;
    }

    @Override
    public final void run() {
        if (this.job.googleApiClient == null) {
            Log.d(CallRecordUploaderJob.TAG, "connectToAPIClient: called");

            this.job.googleApiClient = new com.google.android.gms.common.api.d.a(this.job)
                    .a((com.google.android.gms.common.api.a) com.google.android.gms.drive.a.d)
                    .a(com.google.android.gms.drive.a.c)
                    .a(com.google.android.gms.drive.a.b)
                    .a(new ConnectionCallbacks(this.job))
                    .a(new ConnectionFailedListener(this.job))
                    .a();

            // Contents are requested from ConnectionCallbacks once the connection is up.
            this.job.googleApiClient.e();
        } else {
            // An existing client requests contents right away, without waiting for
            // ConnectionCallbacks.
            this.job.googleApiClient.e();

            com.google.android.gms.drive.a.f.a(this.job.googleApiClient).a(this.job.contentsCallback);
        }
    }
}
