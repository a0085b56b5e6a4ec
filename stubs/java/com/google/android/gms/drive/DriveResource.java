// Stand-in for play-services-drive's DriveResource.
package com.google.android.gms.drive;

import com.google.android.gms.common.api.Result;

public interface DriveResource {
    DriveId getDriveId();

    interface MetadataResult extends Result {
        Metadata getMetadata();
    }
}
