package com.elvalio.itelmobiledialer.service;

import android.util.Log;

import com.google.android.gms.drive.DriveId;
import com.google.android.gms.drive.a;
import com.google.android.gms.drive.b;
import com.elvalio.itelmobiledialer.data.DialerPrefs;

final class FolderResultCallback implements com.google.android.gms.common.api.h {
    final b.a uploadRequest;
    final com.google.android.gms.drive.m parentFolder;
    final CallRecordUploadService service;

    FolderResultCallback(CallRecordUploadService callRecordUploadService, com.google.android.gms.drive.m parentFolder, b.a uploadRequest) {
        super();
        this.service = callRecordUploadService;
        this.parentFolder = parentFolder;
        this.uploadRequest = uploadRequest;
    }

    @Override
    public final void a(com.google.android.gms.common.api.g result) {
        // The cast throws ClassCastException if this callback is registered for any other result
        // type.
        com.google.android.gms.drive.f.b folderResult = (com.google.android.gms.drive.f.b) result;

        if (folderResult.b().d()) {
            // For the stored id, a string with no ':' is kept whole because indexOf returns -1;
            // "x:abc" becomes "abc".
            DriveId driveId = folderResult.a().a();
            Log.d("callRecordUpload", "onResult: mal bananor por resourece id " + driveId.a());
            Log.d("callRecordUpload", "onResult: mal bananor por string hisebe drive id " + driveId.d());
            Log.d("callRecordUpload", "onResult: mal bananor por as Folder string hisebe drive id " + driveId.c().a());

            // Store the part of the encoded drive id after the ':'
            DialerPrefs.putString2("KEY_CALL_RECORD_GOOGLE_DRIVE_RESOURCE_ID", driveId.d().substring(driveId.d().indexOf(":") + 1));

            (folderResult.a().a(
                    service.apiClient, parentFolder, uploadRequest.c()
            )).a(new FileCreatedLogCallback(this));

        } else {
            // Both branches make the same call with apiClient, parentFolder and uploadRequest.c();
            // only the receiver and the callback differ.
            Log.e("callRecordUpload", "onResult: folder creation failed");
            (a.f.b(service.apiClient)).a(
                    service.apiClient, parentFolder, uploadRequest.c()
            ).a(new FolderCreatedLogCallback(this));
        }
    }
}
