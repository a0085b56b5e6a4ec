// Stand-in for play-services-drive's DriveApi (GoogleApiClient flavour), backed by LocalDrive.
package com.google.android.gms.drive;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.drive.query.Query;

public interface DriveApi {
    PendingResult<DriveContentsResult> newDriveContents(GoogleApiClient client);

    PendingResult<MetadataBufferResult> query(GoogleApiClient client, Query query);

    DriveFolder getRootFolder(GoogleApiClient client);

    interface DriveContentsResult extends Result {
        DriveContents getDriveContents();
    }

    interface MetadataBufferResult extends Result {
        MetadataBuffer getMetadataBuffer();
    }
}
