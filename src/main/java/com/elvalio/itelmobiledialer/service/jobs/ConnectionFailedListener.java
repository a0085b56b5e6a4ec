package com.elvalio.itelmobiledialer.service.jobs;

import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.elvalio.itelmobiledialer.util.ToastUtil;
import com.elvalio.pbxdialer.R;

final class ConnectionFailedListener implements com.google.android.gms.common.api.GoogleApiClient.OnConnectionFailedListener {
    private final CallRecordUploaderJob job;

    ConnectionFailedListener(CallRecordUploaderJob job) {
        this.job = job;
    }

    @Override
    public final void onConnectionFailed(ConnectionResult connectionResult) {
        if (!connectionResult.hasResolution()) {
            ToastUtil.showMessage(this.job.getString(R.string.uploadFailedCauseNotConnected));
            return;
        }
        Log.e(CallRecordUploaderJob.TAG, "onConnectionFailed: has resolution.");
    }
}
