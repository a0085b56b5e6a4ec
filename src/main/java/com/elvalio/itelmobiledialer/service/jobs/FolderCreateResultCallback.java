package com.elvalio.itelmobiledialer.service.jobs;

import android.util.Log;

import com.google.android.gms.common.api.g;
import com.google.android.gms.common.api.h;
import com.google.android.gms.drive.DriveId;
import com.google.android.gms.drive.m;
import com.elvalio.itelmobiledialer.data.DialerPrefs;

/**
 * Takes the folder-creation result and creates the recording file in the new folder, or in the
 * root folder if creation failed.
 */
final class FolderCreateResultCallback implements h {
    private final m changeSet;
    final com.google.android.gms.drive.b.a contents;
    private final CallRecordUploaderJob job;

    FolderCreateResultCallback(CallRecordUploaderJob job, m changeSet, com.google.android.gms.drive.b.a contents) {
        this.job = job;
        this.changeSet = changeSet;
        this.contents = contents;
    }

    @Override
    public final void a(g result) {
        com.google.android.gms.drive.f.b folderResult = (com.google.android.gms.drive.f.b) result;

        if (folderResult.b().d()) {
            DriveId id = folderResult.a().a();
            Log.d(CallRecordUploaderJob.TAG, "onResult: mal bananor por resourece id " + id.a());
            Log.d(CallRecordUploaderJob.TAG, "onResult: mal bananor por string hisebe drive id " + id.d());
            // The stored value is what follows the first ':' in id.d(). "DriveId:xyz" stores
            // "xyz". Without a ':', indexOf gives -1 and the whole string is kept.
            Log.d(CallRecordUploaderJob.TAG, "onResult: mal bananor por as Folder string hisebe drive id " + id.c().a());

            // Remember the new folder's id (the part after the ':' prefix)
            DialerPrefs.putString2("KEY_CALL_RECORD_GOOGLE_DRIVE_RESOURCE_ID", id.d().substring(id.d().indexOf(":") + 1));


            // Both branches use the same contents and change set, so exactly one file creation is
            // requested.
            folderResult.a().a(this.job.googleApiClient, changeSet, contents.c()).a(new FileCreateResultCallback(this));
        } else {
            // No id is stored on failure, so the next run tries to create the folder again.
            Log.e(CallRecordUploaderJob.TAG, "onResult: folder creation failed");

            // Fall back to creating the file in the root folder
            com.google.android.gms.drive.a.f.b(this.job.googleApiClient).a(this.job.googleApiClient, changeSet, contents.c()).a(new FolderSuccessResultCallback(this));

        }
    }
}
