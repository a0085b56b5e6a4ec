package com.elvalio.itelmobiledialer.service.jobs;

import android.os.Bundle;

import com.elvalio.itelmobiledialer.util.ToastUtil;
import com.elvalio.pbxdialer.R;

final class ConnectionCallbacks implements com.google.android.gms.common.api.GoogleApiClient.ConnectionCallbacks {
    private final CallRecordUploaderJob job;

    ConnectionCallbacks(CallRecordUploaderJob job) {
        this.job = job;
    }

    @Override
    public final void onConnected(Bundle bundle) {
        com.google.android.gms.drive.Drive.DriveApi.newDriveContents(this.job.googleApiClient).setResultCallback(this.job.contentsCallback);
    }

    @Override
    public final void onConnectionSuspended(int cause) {
        ToastUtil.showMessage(this.job.getString(R.string.uploadFailedCauseSuspended));
    }
}
