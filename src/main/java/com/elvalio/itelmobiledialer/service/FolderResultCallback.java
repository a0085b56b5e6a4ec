/*
 * Handles the result of a Drive folder request for a call recording upload. On success it logs the
 * folder's drive id in several forms, saves part of the encoded id in DialerPrefs, and creates a
 * file in that folder from uploadRequest's contents, with parentFolder as the metadata change set,
 * reporting through FileCreatedLogCallback. On failure it creates the same file in the Drive root
 * folder and reports through FolderCreatedLogCallback. Both log callbacks read uploadRequest back
 * through this instance.
 */
package com.elvalio.itelmobiledialer.service;

import android.util.Log;

import com.google.android.gms.drive.DriveId;
import com.google.android.gms.drive.Drive;
import com.google.android.gms.drive.DriveApi;
import com.elvalio.itelmobiledialer.data.DialerPrefs;

final class FolderResultCallback implements com.google.android.gms.common.api.ResultCallback {
    final DriveApi.DriveContentsResult uploadRequest;
    final com.google.android.gms.drive.MetadataChangeSet parentFolder;
    final CallRecordUploadService service;

    FolderResultCallback(CallRecordUploadService callRecordUploadService, com.google.android.gms.drive.MetadataChangeSet parentFolder, DriveApi.DriveContentsResult uploadRequest) {
        super();
        this.service = callRecordUploadService;
        this.parentFolder = parentFolder;
        this.uploadRequest = uploadRequest;
    }

    @Override
    public final void onResult(com.google.android.gms.common.api.Result result) {
        // The cast assumes the result is a folder result; any other type throws
        // ClassCastException.
        com.google.android.gms.drive.DriveFolder.DriveFolderResult folderResult = (com.google.android.gms.drive.DriveFolder.DriveFolderResult) result;

        if (folderResult.getStatus().isSuccess()) {
            // This id is encoded below and the text after its first ':' is saved under
            // KEY_CALL_RECORD_GOOGLE_DRIVE_RESOURCE_ID; with no ':' indexOf gives -1, so -1 + 1 =
            // 0 and the whole string is kept.
            DriveId driveId = folderResult.getDriveFolder().getDriveId();
            Log.d("callRecordUpload", "onResult: mal bananor por resourece id " + driveId.getResourceId());
            Log.d("callRecordUpload", "onResult: mal bananor por string hisebe drive id " + driveId.encodeToString());
            Log.d("callRecordUpload", "onResult: mal bananor por as Folder string hisebe drive id " + driveId.asDriveFolder().getDriveId());

            // Store the part of the encoded drive id after the ':'
            DialerPrefs.putString("KEY_CALL_RECORD_GOOGLE_DRIVE_RESOURCE_ID", driveId.encodeToString().substring(driveId.encodeToString().indexOf(":") + 1));

            (folderResult.getDriveFolder().createFile(
                    service.apiClient, parentFolder, uploadRequest.getDriveContents()
            )).setResultCallback(new FileCreatedLogCallback(this));

        } else {
            // Both branches make the same call with apiClient, parentFolder and uploadRequest.getDriveContents();
            // only the receiver and the callback differ.
            Log.e("callRecordUpload", "onResult: folder creation failed");
            (Drive.DriveApi.getRootFolder(service.apiClient)).createFile(
                    service.apiClient, parentFolder, uploadRequest.getDriveContents()
            ).setResultCallback(new FolderCreatedLogCallback(this));
        }
    }
}
