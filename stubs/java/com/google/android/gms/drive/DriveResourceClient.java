// Stand-in for play-services-drive's DriveResourceClient (Task flavour), backed by LocalDrive.
package com.google.android.gms.drive;

import com.google.android.gms.drive.query.Query;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.io.File;
import java.util.concurrent.Callable;

public class DriveResourceClient {
    private final File dir;

    DriveResourceClient(File dir) {
        this.dir = dir;
    }

    private static <T> Task<T> run(Callable<T> work) {
        try {
            return Tasks.forResult(work.call());
        } catch (Exception e) {
            return Tasks.forException(e);
        }
    }

    public Task<MetadataBuffer> query(Query query) {
        return run(() -> new MetadataBuffer(LocalDrive.list(dir, null, query)));
    }

    public Task<DriveFolder> getRootFolder() {
        return run(() -> new DriveFolder(new DriveId(dir, LocalDrive.ROOT)));
    }

    public Task<DriveContents> createContents() {
        return run(() -> LocalDrive.newContents(dir));
    }

    public Task<DriveFile> createFile(DriveFolder parent, MetadataChangeSet changeSet, DriveContents contents) {
        return run(() -> new DriveFile(LocalDrive.create(dir, parent.getDriveId().resourceId, changeSet, contents)));
    }

    public Task<DriveContents> openFile(DriveFile file, int openMode) {
        return run(() -> {
            File f = new File(dir, file.getDriveId().resourceId);
            if (!f.isFile()) {
                throw new java.io.FileNotFoundException(f.getPath());
            }
            return new DriveContents(f, false);
        });
    }

    public Task<Void> discardContents(DriveContents contents) {
        return run(() -> {
            LocalDrive.discard(contents);
            return null;
        });
    }

    public Task<Void> delete(DriveResource resource) {
        return run(() -> {
            LocalDrive.delete(resource.getDriveId());
            return null;
        });
    }
}
