/*
 * Performs the first-run upload of the chat database through BackupInFirstRunActivity's Drive
 * resource client, with every callback tied to that activity. The title query, the root folder
 * lookup and the empty contents start together. The query's own success listener deletes every
 * listed match as soon as the listing arrives, whatever later happens to the upload. After the
 * query finishes, with either outcome, the chain waits for the folder and contents, writes the
 * database bytes and creates the starred file. It then stores the new DriveId or records the
 * failure.
 */
package com.elvalio.itelmobiledialer.backup;

import android.util.Log;

import com.google.android.gms.drive.DriveResource;
import com.google.android.gms.drive.Metadata;
import com.google.android.gms.drive.MetadataBuffer;
import com.google.android.gms.drive.MetadataChangeSet;
import com.google.android.gms.drive.query.Query;
import com.google.android.gms.tasks.Tasks;
import com.elvalio.itelmobiledialer.util.ToastUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

final class FirstRunBackupTask extends Thread {

    final BackupInFirstRunActivity activity;

    FirstRunBackupTask(BackupInFirstRunActivity activity) {
        this.activity = activity;

    }

    @Override
    public final void run() {

        try {
            String username = activity.preferences.getString("username", "");
            final String backupFileName = username + "__pbx.db";
            String console = "BackupGooGleDrive";
            Log.w(console, "Backup we are looking for: " + backupFileName);
            Log.w(console,backupFileName);

            Query query = new Query.Builder().addFilter(com.google.android.gms.drive.query.Filters.and(
                    com.google.android.gms.drive.query.Filters.eq(com.google.android.gms.drive.query.SearchableField.MIME_TYPE, "application/x-sqlite3"),
                    com.google.android.gms.drive.query.Filters.eq(com.google.android.gms.drive.query.SearchableField.TITLE, backupFileName))).build();
            // Every match is deleted and none is kept. The upload below is created only after
            // the listing has completed.
            final com.google.android.gms.tasks.Task<MetadataBuffer> queryTask = activity.getDriveResourceClient().query(query);
            // Deletion is attached directly to the query, so old backups are removed even if the
            // upload later fails. These listeners are scoped to the activity, so they are removed
            // if it stops first.
            queryTask
                    .addOnSuccessListener(activity, this::onBackupListed)
                    .addOnFailureListener(activity, FirstRunBackupTask::onQueryFailed);

            // Requested right away, in parallel with the query, and only read inside the
            // continuation.
            final com.google.android.gms.tasks.Task parentTask = activity.getDriveResourceClient().getRootFolder();
            final com.google.android.gms.tasks.Task createContentsTask = activity.getDriveResourceClient().createContents();
            // continueWithTask ignores the query outcome. If the folder or contents task fails,
            // getResult throws, which fails the chain and leads to onUploadFailed.
            queryTask.continueWithTask(q -> Tasks.whenAll(new com.google.android.gms.tasks.Task[]{parentTask, createContentsTask})).continueWithTask(task -> {
                        com.google.android.gms.drive.DriveFolder parent =
                                (com.google.android.gms.drive.DriveFolder) parentTask.getResult();
                        com.google.android.gms.drive.DriveContents contents =
                                (com.google.android.gms.drive.DriveContents) createContentsTask.getResult();

                        // Resolves the "pbx.db" database file through the activity context.
                        String backupDBPath = activity.getDatabasePath("pbx.db").getPath();
                        File currentDB = new File(backupDBPath);
                        // If the database is absent, nothing is written and a file with the backup
                        // title and empty contents is still created.
                        if (currentDB.exists()) {

                            // Read errors are printed and fail the upload, so no partial file is
                            // created.
                            try (FileInputStream fis = new FileInputStream(currentDB)) {
                                // readAllBytes holds the whole database in memory before writing
                                // it to the Drive contents stream.
                                contents.getOutputStream().write(BackupInFirstRunActivity.readAllBytes(fis));
                            } catch (FileNotFoundException e) {
                                e.printStackTrace();
                                throw e;
                            } catch (IOException e) {
                                e.printStackTrace();
                                throw e;
                            }
                        }

                        // Same title and MIME type as the query filter. The listing finished
                        // before createFile started, so the new file is never among the entries
                        // deleted.
                        MetadataChangeSet changeSet = new MetadataChangeSet.Builder()
                                .setTitle(backupFileName)
                                .setMimeType("application/x-sqlite3").setStarred(true)
                                .build();

                        return activity.getDriveResourceClient().createFile(parent, changeSet, contents);
                    }).addOnSuccessListener(activity, this::onUploadSucceeded)
                    .addOnFailureListener(activity, this::onUploadFailed);
        }
        catch (Exception ex) {
            // If building the chain throws, the error is only printed and neither upload callback
            // runs.
            ex.printStackTrace();
        }
    }

    /**
     * Deletes every entry, walking from the last index down to 0, without awaiting the delete
     * tasks. The finally block releases the buffer even if a delete call throws.
     */
    private void onBackupListed(MetadataBuffer metadataBufferResult) {
        try {
            if (metadataBufferResult != null) {
                String console = "BackupGooGleDrive";
                Log.w(console, "Backup Count:  " + metadataBufferResult.getCount());
                for (int i = metadataBufferResult.getCount() - 1; i >= 0; i--) {
                    Metadata metadata = metadataBufferResult.get(i);
                    Log.w(console, "Backup no:  " + i + " Date: " + metadataBufferResult.get(i).getModifiedDate());
                    if (metadata != null) {
                        Log.w(console, "Deleting old backup: " + metadata.getDriveId());
                        activity.getDriveResourceClient().delete((DriveResource) metadata.getDriveId().asDriveFile());
                    }
                }
            }
            for (Metadata metadata : metadataBufferResult) {
                if (metadata != null) {
                    metadata.isDataValid();
                }
            }
        } finally {
            if (metadataBufferResult != null) {
                metadataBufferResult.release();
            }

        }
    }


    /**
     * Only logs; the upload still proceeds, and no old entries are deleted.
     */
    private static void onQueryFailed(Exception e) {
        String console = "BackupGooGleDrive";
        Log.w(console, "Problem while retrieving results");
    }

    private void onUploadSucceeded(com.google.android.gms.drive.DriveFile driveFile) {
        // Shows a debug toast and then stores the encoded DriveId under "google_drive_backup_id",
        // replacing any earlier value.
        ToastUtil.showDebugToast("file created: " + driveFile.getDriveId());
        String console = "BackupGooGleDrive";
        Log.d(console, "Database backup in google drive successful  DriveId: " + driveFile.getDriveId());
        activity.preferences.edit().putString("google_drive_backup_id", driveFile.getDriveId().encodeToString()).apply();
        BackupInFirstRunActivity.logBackupSuccess();
    }

    /**
     * Only logs and records the failure; nothing is retried.
     */
    private void onUploadFailed(Exception e) {
        String console = "BackupGooGleDrive";
        Log.d(console, "Database backup in google drive failed ", e);
        BackupInFirstRunActivity.logBackupFailure();
    }
}
