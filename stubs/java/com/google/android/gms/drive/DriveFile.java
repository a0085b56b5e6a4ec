// Stand-in for play-services-drive's DriveFile: a file in the local drive folder.
package com.google.android.gms.drive;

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
}
