package com.elvalio.itelmobiledialer.service.jobs;

import android.util.Log;

import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.drive.DriveId;
import com.google.android.gms.drive.MetadataChangeSet;
import com.elvalio.itelmobiledialer.data.DialerPrefs;

/**
 * Takes the folder-creation result and creates the recording file in the new folder, or in the
 * root folder if creation failed.
 */
final class FolderCreateResultCallback implements ResultCallback {
    private final MetadataChangeSet changeSet;
    final com.google.android.gms.drive.DriveApi.DriveContentsResult contents;
    final CallRecordUploaderJob job;

    FolderCreateResultCallback(CallRecordUploaderJob job, MetadataChangeSet changeSet, com.google.android.gms.drive.DriveApi.DriveContentsResult contents) {
        this.job = job;
        this.changeSet = changeSet;
        this.contents = contents;
    }

    @Override
    public final void onResult(Result result) {
        com.google.android.gms.drive.DriveFolder.DriveFolderResult folderResult = (com.google.android.gms.drive.DriveFolder.DriveFolderResult) result;

        if (folderResult.getStatus().isSuccess()) {
            DriveId id = folderResult.getDriveFolder().getDriveId();
            Log.d(CallRecordUploaderJob.TAG, "onResult: mal bananor por resourece id " + id.getResourceId());
            Log.d(CallRecordUploaderJob.TAG, "onResult: mal bananor por string hisebe drive id " + id.encodeToString());
            // The stored value is what follows the first ':' in id.encodeToString(). "DriveId:xyz" stores
            // "xyz". Without a ':', indexOf gives -1 and the whole string is kept.
            Log.d(CallRecordUploaderJob.TAG, "onResult: mal bananor por as Folder string hisebe drive id " + id.asDriveFolder().getDriveId());

            // Remember the new folder's id (the part after the ':' prefix)
            DialerPrefs.putString("KEY_CALL_RECORD_GOOGLE_DRIVE_RESOURCE_ID", id.encodeToString().substring(id.encodeToString().indexOf(":") + 1));


            // Both branches use the same contents and change set, so exactly one file creation is
            // requested.
            folderResult.getDriveFolder().createFile(this.job.googleApiClient, changeSet, contents.getDriveContents()).setResultCallback(new FileCreateResultCallback(this));
        } else {
            // No id is stored on failure, so the next run tries to create the folder again.
            Log.e(CallRecordUploaderJob.TAG, "onResult: folder creation failed");

            // Fall back to creating the file in the root folder
            com.google.android.gms.drive.Drive.DriveApi.getRootFolder(this.job.googleApiClient).createFile(this.job.googleApiClient, changeSet, contents.getDriveContents()).setResultCallback(new FolderSuccessResultCallback(this));

        }
    }
}
