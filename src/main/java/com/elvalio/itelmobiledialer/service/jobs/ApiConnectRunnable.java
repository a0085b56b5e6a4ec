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

            this.job.googleApiClient = new com.google.android.gms.common.api.GoogleApiClient.Builder(this.job)
                    .addApi((com.google.android.gms.common.api.Api) com.google.android.gms.drive.Drive.API)
                    .addScope(com.google.android.gms.drive.Drive.SCOPE_APPFOLDER)
                    .addScope(com.google.android.gms.drive.Drive.SCOPE_FILE)
                    .addConnectionCallbacks(new ConnectionCallbacks(this.job))
                    .addOnConnectionFailedListener(new ConnectionFailedListener(this.job))
                    .build();

            // Contents are requested from ConnectionCallbacks once the connection is up.
            this.job.googleApiClient.connect();
        } else {
            // An existing client requests contents right away, without waiting for
            // ConnectionCallbacks.
            this.job.googleApiClient.connect();

            com.google.android.gms.drive.Drive.DriveApi.newDriveContents(this.job.googleApiClient).setResultCallback(this.job.contentsCallback);
        }
    }
}
