// Stand-in for play-services-drive's DriveFile: a file in the local drive folder.
package com.google.android.gms.drive;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

import java.io.File;
import java.io.FileNotFoundException;

public class DriveFile implements DriveResource {
    public static final int MODE_READ_ONLY = 268435456;
    public static final int MODE_WRITE_ONLY = 536870912;
    public static final int MODE_READ_WRITE = 805306368;

    final DriveId id;

    DriveFile(DriveId id) {
        this.id = id;
    }

    @Override
    public DriveId getDriveId() {
        return id;
    }

    /** The entry's metadata, read from its .meta file; fails when the entry is gone. */
    public PendingResult<MetadataResult> getMetadata(GoogleApiClient client) {
        Metadata found = null;
        for (Metadata metadata : LocalDrive.list(id.dir, null, null)) {
            if (metadata.getDriveId().equals(id)) {
                found = metadata;
            }
        }
        final Metadata metadata = found;
        final Status status = found == null ? LocalDrive.failed(new FileNotFoundException(id.resourceId)) : LocalDrive.OK;
        return LocalDrive.Api.pending((MetadataResult) new MetadataResult() {
            @Override
            public Metadata getMetadata() {
                return metadata;
            }

            @Override
            public Status getStatus() {
                return status;
            }
        });
    }

    /** The entry's bytes for reading; the listener is not called, the file being local. */
    public PendingResult<DriveApi.DriveContentsResult> open(GoogleApiClient client, int mode, DownloadProgressListener listener) {
        File file = new File(id.dir, id.resourceId);
        if (!file.isFile()) {
            return LocalDrive.Api.pending((DriveApi.DriveContentsResult) new LocalDrive.ContentsResult(null,
                    LocalDrive.failed(new FileNotFoundException(file.getPath()))));
        }
        return LocalDrive.Api.pending((DriveApi.DriveContentsResult) new LocalDrive.ContentsResult(new DriveContents(file, false), LocalDrive.OK));
    }

    public interface DownloadProgressListener {
        void onProgress(long bytesDownloaded, long bytesExpected);
    }
}
