// Stand-in for play-services-drive's DriveFolder: a folder in the local drive folder.
package com.google.android.gms.drive;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.drive.query.Query;

public class DriveFolder implements DriveResource {
    final DriveId id;

    DriveFolder(DriveId id) {
        this.id = id;
    }

    @Override
    public DriveId getDriveId() {
        return id;
    }

    public PendingResult<DriveApi.MetadataBufferResult> queryChildren(GoogleApiClient client, Query query) {
        return LocalDrive.Api.pending(new LocalDrive.BufferResult(new MetadataBuffer(LocalDrive.list(id.dir, id.resourceId, query))));
    }

    public PendingResult<DriveFileResult> createFile(GoogleApiClient client, MetadataChangeSet changeSet, DriveContents contents) {
        try {
            DriveFile file = new DriveFile(LocalDrive.create(id.dir, id.resourceId, changeSet, contents));
            return LocalDrive.Api.pending((DriveFileResult) new LocalDrive.FileResult(file, LocalDrive.OK));
        } catch (java.io.IOException e) {
            return LocalDrive.Api.pending((DriveFileResult) new LocalDrive.FileResult(null, LocalDrive.failed(e)));
        }
    }

    public PendingResult<DriveFolderResult> createFolder(GoogleApiClient client, MetadataChangeSet changeSet) {
        try {
            DriveFolder folder = new DriveFolder(LocalDrive.create(id.dir, id.resourceId, changeSet, null));
            return LocalDrive.Api.pending((DriveFolderResult) new LocalDrive.FolderResult(folder, LocalDrive.OK));
        } catch (java.io.IOException e) {
            return LocalDrive.Api.pending((DriveFolderResult) new LocalDrive.FolderResult(null, LocalDrive.failed(e)));
        }
    }

    public interface DriveFolderResult extends Result {
        DriveFolder getDriveFolder();
    }

    public interface DriveFileResult extends Result {
        DriveFile getDriveFile();
    }
}
