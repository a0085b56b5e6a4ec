/*
 * Starts a Google Drive upload for CallRecordUploadService once its GoogleApiClient connects. It
 * asks for new Drive contents and hands the result to the single UploadResultCallback made in the
 * constructor. If the connection is suspended, the user sees a toast saying the upload failed.
 */
package com.elvalio.itelmobiledialer.service;

import android.os.Bundle;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.drive.Drive;
import com.elvalio.itelmobiledialer.util.ToastUtil;
import com.elvalio.pbxdialer.R;

final class DriveConnectionCallbacks implements GoogleApiClient.ConnectionCallbacks {

    final CallRecordUploadService service;
    final UploadResultCallback uploadCallback;

    DriveConnectionCallbacks(CallRecordUploadService service) {
        this.service = service;
        uploadCallback = new UploadResultCallback(service);
    }

    @Override
    public void onConnected(Bundle bundle) {
        Drive.DriveApi.newDriveContents(service.apiClient)
                .setResultCallback(uploadCallback);
    }

    @Override
    public void onConnectionSuspended(int cause) {
        ToastUtil.show(service.getString(R.string.uploadFailedCauseSuspended));
    }
}
