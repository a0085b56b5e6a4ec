/*
 * Connection-failure listener for the API client that the call recording upload uses.
 */
package com.elvalio.itelmobiledialer.service;

import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.elvalio.itelmobiledialer.util.ToastUtil;
import com.elvalio.pbxdialer.R;

final class ConnectionFailedListener implements GoogleApiClient.OnConnectionFailedListener {

    final CallRecordUploadService service;

    ConnectionFailedListener(final CallRecordUploadService service) {
        this.service = service;
    }

    @Override
    public final void onConnectionFailed(ConnectionResult result) {
        // Called whenever the API client fails to connect.
        if (!result.hasResolution()) {
            ToastUtil.show(service.getString(R.string.uploadFailedCauseNotConnected));
            return;
        }
        else
            Log.e("callRecordUpload","onConnectionFailed: has resolution.");

    }
}
