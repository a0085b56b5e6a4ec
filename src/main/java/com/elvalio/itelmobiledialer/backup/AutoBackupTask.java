/*
 * Performs one scheduled upload of the chat database by chaining Drive tasks on the service's
 * resource client from a separate thread. The title query, the root folder lookup and the empty
 * contents all start together. Once the query finishes, whether it succeeded or failed, the chain
 * waits for the other two, writes the database bytes and creates the file. On success the encoded
 * DriveId is stored and every listed match is deleted. On failure the listing is only released,
 * and in both cases the service stops when the chain completes.
 */
package com.elvalio.itelmobiledialer.backup;

import android.util.Log;

import com.google.android.gms.drive.DriveResource;
import com.google.android.gms.drive.Metadata;
import com.google.android.gms.drive.MetadataBuffer;
import com.google.android.gms.drive.MetadataChangeSet;
import com.google.android.gms.drive.query.Query;
import com.google.android.gms.tasks.Tasks;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Background run for the scheduled backup. It creates a new file from the chat database, then
 * removes the earlier Drive files matching the backup name and type. All callbacks run on
 * service.executor. The service stops once the upload has succeeded or failed.
 */
final class AutoBackupTask extends Thread {

    final AutoBackupService service;

    AutoBackupTask(AutoBackupService service) {
        this.service = service;
    }

    @Override
    public final void run() {

        try {
            // An absent username yields the backup title "__pbx.db".
            String username = service.preferences.getString("username", "");
            final String backupFileName = username + "__pbx.db";
            String console = "BackupGooGleDriveSer";
            Log.w(console, "Backup we are looking for: " + backupFileName);
            Log.w(console,backupFileName);

            Query query = new Query.Builder().addFilter(com.google.android.gms.drive.query.Filters.and(
                        com.google.android.gms.drive.query.Filters.eq(com.google.android.gms.drive.query.SearchableField.MIME_TYPE, "application/x-sqlite3"),
                        com.google.android.gms.drive.query.Filters.eq(com.google.android.gms.drive.query.SearchableField.TITLE, backupFileName))).build();
            // Every matched entry is deleted and none is kept, unlike the settings screen, which
            // keeps index 0. The upload below starts once the listing has completed, and the
            // matched entries are deleted only after the upload succeeds.
            final com.google.android.gms.tasks.Task<MetadataBuffer> queryTask = service.getDriveResourceClient().query(query)
                        .addOnFailureListener(service.executor, AutoBackupTask::onQueryFailed);

            // The root folder and the new contents are requested right away, in parallel with the
            // query, and are only read inside the continuation.
            final com.google.android.gms.tasks.Task parentTask = service.getDriveResourceClient().getRootFolder();
            final com.google.android.gms.tasks.Task createContentsTask = service.getDriveResourceClient().createContents();
            // continueWithTask runs whether the query succeeded or failed, so a failed listing
            // does not block the upload. If either whenAll input fails, the next continuation
            // still runs and getResult throws on the failed task. That fails the chain and leads
            // to onUploadFailed.
            queryTask.continueWithTask(listed -> Tasks.whenAll(new com.google.android.gms.tasks.Task[]{parentTask, createContentsTask})).continueWithTask(task -> {
                        com.google.android.gms.drive.DriveFolder parent =
                                (com.google.android.gms.drive.DriveFolder) parentTask.getResult();
                        com.google.android.gms.drive.DriveContents contents =
                                (com.google.android.gms.drive.DriveContents) createContentsTask.getResult();

                        // Resolves the app's "pbx.db" database file through the service context.
                        String backupDBPath = service.getDatabasePath("pbx.db").getPath();
                        File currentDB = new File(backupDBPath);
                        // If the database is absent, nothing is written and a file with the backup
                        // title and empty contents is still created.
                        if (currentDB.exists()) {

                            // Read errors are printed and fail the upload, so no partial file is
                            // created.
                            try (FileInputStream fis = new FileInputStream(currentDB)) {
                                // readStream holds the whole database in memory before writing it
                                // to the Drive contents stream.
                                contents.getOutputStream().write(AutoBackupService.readStream(fis));
                            } catch (FileNotFoundException e) {
                                e.printStackTrace();
                                throw e;
                            } catch (IOException e) {
                                e.printStackTrace();
                                throw e;
                            }
                        }

                        // Title and MIME type match the query filter, so the next run's listing
                        // finds this file. The current listing finished before createFile started,
                        // so the new file is never among the entries deleted here.
                        MetadataChangeSet changeSet = new MetadataChangeSet.Builder()
                                .setTitle(backupFileName)
                                .setMimeType("application/x-sqlite3").setStarred(true)
                                .build();

                        // On success, onUploadSucceeded runs and onBackupListed is then attached
                        // to the already finished query, so it fires at once. On failure,
                        // onUploadFailed runs and a listener is attached that only releases the
                        // listing buffer.
                        return service.getDriveResourceClient().createFile(parent, changeSet, contents);
                    }).addOnSuccessListener(service.executor, this::onUploadSucceeded)
                .addOnSuccessListener(service.executor, driveFile -> queryTask.addOnSuccessListener(service.executor, this::onBackupListed))
                .addOnFailureListener(service.executor, this::onUploadFailed)
                .addOnFailureListener(service.executor, e -> queryTask.addOnSuccessListener(service.executor, MetadataBuffer::release))
                .addOnCompleteListener(service.executor, done -> service.stopSelf());
        }
        catch (Exception ex) {
            ex.printStackTrace();
            // If building the chain throws, the completion listener may never have been attached,
            // so the service is stopped here instead.
            service.stopSelf();
        }
    }

    /**
     * Deletes every listed entry, walking from the last index down to 0. For example, 3 matches
     * are deleted at indexes 2, 1 and 0. The delete tasks are not awaited and their results are
     * ignored. The finally block releases the buffer even if a delete call throws.
     */
    private void onBackupListed(MetadataBuffer metadataBufferResult) {
        try {
            if (metadataBufferResult != null) {
                String console = "BackupGooGleDriveSer";
                Log.w(console, "Backup Count:  " + metadataBufferResult.getCount());
                for (int i = metadataBufferResult.getCount() - 1; i >= 0; i--) {
                    Metadata metadata = metadataBufferResult.get(i);
                    Log.w(console, "Backup no:  " + i + " Date: " + metadataBufferResult.get(i).getModifiedDate());
                    if (metadata != null) {
                        Log.w(console, "Deleting old backup: " + metadata.getDriveId());
                        service.getDriveResourceClient().delete((DriveResource) metadata.getDriveId().asDriveFile());
                    }
                }
            }
        } finally {
            if (metadataBufferResult != null) {
                metadataBufferResult.release();
            }

        }
    }


    /**
     * Only logs. The upload continuation ignores the query outcome, so the upload still runs, and
     * no deletion follows because the query's success listener never fires.
     */
    private static void onQueryFailed(Exception e) {
        String console = "BackupGooGleDriveSer";
        Log.w(console, "Problem while retrieving results");
    }

    private void onUploadSucceeded(com.google.android.gms.drive.DriveFile driveFile) {
        String console = "BackupGooGleDriveSer";
        Log.d(console, "Database backup in google drive successful  DriveId: " + driveFile.getDriveId());
        // Stores the encoded DriveId under "google_drive_backup_id", replacing the previous value.
        service.preferences.edit().putString("google_drive_backup_id", driveFile.getDriveId().encodeToString()).apply();
        AutoBackupService.logBackupSuccess();
    }

    /**
     * Only logs and records the failure; the service is stopped by the completion listener, not
     * here.
     */
    private void onUploadFailed(Exception e) {
        String console = "BackupGooGleDriveSer";
        Log.d(console, "Database backup in google drive failed ", e);
        AutoBackupService.logBackupFailure();
    }
}
