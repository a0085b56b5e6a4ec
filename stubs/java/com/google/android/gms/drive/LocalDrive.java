// Stand-in plumbing for play-services-drive: keeps Drive files in getFilesDir()/drive on the device (or -Ddrive=DIR).
// Each entry is <id> (its bytes) beside <id>.meta (title, MIME type, parent, ...).
package com.google.android.gms.drive;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.Feature;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.PendingResults;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.internal.BaseGmsClient;
import com.google.android.gms.common.internal.IAccountAccessor;
import com.google.android.gms.drive.query.Query;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.Set;
import java.util.UUID;

final class LocalDrive {
    static final String ROOT = "root";
    static final Status OK = Status.RESULT_SUCCESS;

    private LocalDrive() {
    }

    static Status failed(Exception e) {
        return new Status(8, String.valueOf(e));
    }

    static File dir(Context context) {
        // -Ddrive=DIR keeps the drive outside this install's data, so a new install finds its files
        String shared = System.getProperty("drive", "");
        File dir = shared.isEmpty() ? new File(context.getFilesDir(), "drive") : new File(shared);
        dir.mkdirs();
        return dir;
    }

    static DriveContents newContents(File dir) throws IOException {
        return new DriveContents(File.createTempFile("contents", ".tmp", dir), true);
    }

    static void discard(DriveContents contents) throws IOException {
        contents.close();
        if (contents.isNew) {
            contents.file.delete();
        }
    }

    /** Files the contents (or a folder when contents is null) under parent and returns its id. */
    static synchronized DriveId create(File dir, String parent, MetadataChangeSet changeSet, DriveContents contents)
            throws IOException {
        String id = UUID.randomUUID().toString();
        File target = new File(dir, id);
        if (contents != null) {
            contents.close();
            if (!contents.isNew || !contents.file.renameTo(target)) {
                copy(contents.file, target);
            }
        }
        Properties meta = new Properties();
        meta.setProperty("title", changeSet.title == null ? "" : changeSet.title);
        meta.setProperty("mimeType", contents == null ? "application/vnd.google-apps.folder"
                : changeSet.mimeType == null ? "application/octet-stream" : changeSet.mimeType);
        meta.setProperty("starred", String.valueOf(changeSet.starred));
        meta.setProperty("parent", parent);
        meta.setProperty("modified", String.valueOf(System.currentTimeMillis()));
        try (OutputStream out = new FileOutputStream(new File(dir, id + ".meta"))) {
            meta.store(out, null);
        }
        return new DriveId(dir, id);
    }

    static synchronized void delete(DriveId id) {
        new File(id.dir, id.resourceId).delete();
        new File(id.dir, id.resourceId + ".meta").delete();
    }

    /** Entries under parent (anywhere when parent is null) that match the query, newest first. */
    static synchronized List<Metadata> list(File dir, String parent, Query query) {
        List<Metadata> found = new ArrayList<>();
        File[] files = dir.listFiles();
        if (files == null) {
            return found;
        }
        for (File f : files) {
            if (!f.getName().endsWith(".meta")) {
                continue;
            }
            Properties meta = new Properties();
            try (InputStream in = new FileInputStream(f)) {
                meta.load(in);
            } catch (IOException e) {
                continue;
            }
            String id = f.getName().substring(0, f.getName().length() - 5);
            Metadata metadata = new Metadata(new DriveId(dir, id), meta, new File(dir, id).length());
            if ((parent == null || parent.equals(meta.getProperty("parent")))
                    && (query == null || query.getFilter() == null || query.getFilter().matches(metadata))) {
                found.add(metadata);
            }
        }
        found.sort((a, b) -> Long.compare(b.getModifiedDate().getTime(), a.getModifiedDate().getTime()));
        return found;
    }

    private static void copy(File from, File to) throws IOException {
        try (InputStream in = new FileInputStream(from); OutputStream out = new FileOutputStream(to)) {
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) != -1) {
                out.write(buf, 0, n);
            }
        }
    }

    /** The DriveApi of a GoogleApiClient built with Drive.API. */
    static final class Api implements DriveApi {
        static <R extends Result> PendingResult<R> pending(R result) {
            return PendingResults.immediatePendingResult(result);
        }

        private static File dir(GoogleApiClient client) {
            return LocalDrive.dir(client.getClient(Drive.CLIENT_KEY).context);
        }

        @Override
        public PendingResult<DriveContentsResult> newDriveContents(GoogleApiClient client) {
            try {
                return pending((DriveContentsResult) new ContentsResult(newContents(dir(client)), OK));
            } catch (IOException e) {
                return pending((DriveContentsResult) new ContentsResult(null, failed(e)));
            }
        }

        @Override
        public PendingResult<MetadataBufferResult> query(GoogleApiClient client, Query query) {
            return pending((MetadataBufferResult) new BufferResult(new MetadataBuffer(list(dir(client), null, query))));
        }

        @Override
        public DriveFolder getRootFolder(GoogleApiClient client) {
            return new DriveFolder(new DriveId(dir(client), ROOT));
        }
    }

    static final class ContentsResult implements DriveApi.DriveContentsResult {
        private final DriveContents contents;
        private final Status status;

        ContentsResult(DriveContents contents, Status status) {
            this.contents = contents;
            this.status = status;
        }

        @Override
        public DriveContents getDriveContents() {
            return contents;
        }

        @Override
        public Status getStatus() {
            return status;
        }
    }

    static final class BufferResult implements DriveApi.MetadataBufferResult {
        private final MetadataBuffer buffer;

        BufferResult(MetadataBuffer buffer) {
            this.buffer = buffer;
        }

        @Override
        public MetadataBuffer getMetadataBuffer() {
            return buffer;
        }

        @Override
        public Status getStatus() {
            return OK;
        }
    }

    static final class FolderResult implements DriveFolder.DriveFolderResult {
        private final DriveFolder folder;
        private final Status status;

        FolderResult(DriveFolder folder, Status status) {
            this.folder = folder;
            this.status = status;
        }

        @Override
        public DriveFolder getDriveFolder() {
            return folder;
        }

        @Override
        public Status getStatus() {
            return status;
        }
    }

    static final class FileResult implements DriveFolder.DriveFileResult {
        private final DriveFile file;
        private final Status status;

        FileResult(DriveFile file, Status status) {
            this.file = file;
            this.status = status;
        }

        @Override
        public DriveFile getDriveFile() {
            return file;
        }

        @Override
        public Status getStatus() {
            return status;
        }
    }

    /** The connection a GoogleApiClient holds for Drive.API: local, so it connects at once. */
    static final class ApiClient implements com.google.android.gms.common.api.Api.Client {
        final Context context;
        private final Handler handler;
        private final GoogleApiClient.ConnectionCallbacks callbacks;
        private volatile boolean connected;

        ApiClient(Context context, Handler handler, GoogleApiClient.ConnectionCallbacks callbacks) {
            this.context = context;
            this.handler = handler;
            this.callbacks = callbacks;
        }

        @Override
        public void connect(BaseGmsClient.ConnectionProgressReportCallbacks progress) {
            handler.post(() -> {
                connected = true;
                progress.onReportServiceBinding(new ConnectionResult(ConnectionResult.SUCCESS));
                callbacks.onConnected(new Bundle());
            });
        }

        @Override
        public void disconnect() {
            connected = false;
        }

        @Override
        public boolean isConnected() {
            return connected;
        }

        @Override
        public boolean isConnecting() {
            return false;
        }

        @Override
        public void getRemoteService(IAccountAccessor accessor, Set<Scope> scopes) {
        }

        @Override
        public boolean requiresSignIn() {
            return false;
        }

        @Override
        public void onUserSignOut(BaseGmsClient.SignOutCallbacks callbacks) {
            callbacks.onSignOutComplete();
        }

        @Override
        public boolean requiresAccount() {
            return false;
        }

        @Override
        public boolean requiresGooglePlayServices() {
            return false;
        }

        @Override
        public boolean providesSignIn() {
            return false;
        }

        @Override
        public android.content.Intent getSignInIntent() {
            return null;
        }

        @Override
        public void dump(String prefix, FileDescriptor fd, PrintWriter writer, String[] args) {
        }

        @Override
        public IBinder getServiceBrokerBinder() {
            return null;
        }

        @Override
        public Feature[] getRequiredFeatures() {
            return new Feature[0];
        }

        @Override
        public String getEndpointPackageName() {
            return context.getPackageName();
        }

        @Override
        public int getMinApkVersion() {
            return 0;
        }

        @Override
        public Feature[] getAvailableFeatures() {
            return new Feature[0];
        }
    }
}
