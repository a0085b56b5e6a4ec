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

/**
 * "Back up now" of ChatBackupSettingsActivity: removes the Drive files holding the previous
 * "<username>__pbx.db" backup and uploads the chat database in their place. The outcome reaches
 * the activity on its UI thread; a success first stores the new backup's date and size.
 */
final class BackupUploadThread extends Thread {

    final ChatBackupSettingsActivity activity;
    long uploadedSize;

    BackupUploadThread(ChatBackupSettingsActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        try {
            final String backupFileName = activity.preferences.getString("username", "") + "__pbx.db";
            Log.w("BackupGooGleDrive", "Backup we are looking for: " + backupFileName);
            // Same title and type as the lookup in the activity and the other uploads.
            Query query = new Query.Builder().addFilter(com.google.android.gms.drive.query.Filters.and(
                    com.google.android.gms.drive.query.Filters.eq(com.google.android.gms.drive.query.SearchableField.MIME_TYPE, "application/x-sqlite3"),
                    com.google.android.gms.drive.query.Filters.eq(com.google.android.gms.drive.query.SearchableField.TITLE, backupFileName))).build();
            final com.google.android.gms.tasks.Task listedTask = activity.getDriveResourceClient().query(query).continueWith(task -> {
                if (task.isSuccessful()) {
                    onBackupListed(task.getResult());
                }
                return null;
            });

            final com.google.android.gms.tasks.Task parentTask = activity.getDriveResourceClient().getRootFolder();
            final com.google.android.gms.tasks.Task createContentsTask = activity.getDriveResourceClient().createContents();
            Tasks.whenAll(new com.google.android.gms.tasks.Task[]{listedTask, parentTask, createContentsTask}).continueWithTask(task -> {
                com.google.android.gms.drive.DriveFolder parent = (com.google.android.gms.drive.DriveFolder) parentTask.getResult();
                com.google.android.gms.drive.DriveContents contents = (com.google.android.gms.drive.DriveContents) createContentsTask.getResult();
                File currentDB = activity.getDatabasePath("pbx.db");
                // Unlike the other uploads, a database that cannot be read fails the backup.
                try (FileInputStream fis = new FileInputStream(currentDB)) {
                    byte[] data = ChatBackupSettingsActivity.readStream(fis);
                    contents.getOutputStream().write(data);
                    uploadedSize = data.length;
                }
                MetadataChangeSet changeSet = new MetadataChangeSet.Builder()
                        .setTitle(backupFileName)
                        .setMimeType("application/x-sqlite3").setStarred(true)
                        .build();
                return activity.getDriveResourceClient().createFile(parent, changeSet, contents);
            }).addOnSuccessListener(activity, this::onUploadSucceeded)
                    .addOnFailureListener(activity, this::onUploadFailed);
        } catch (Exception ex) {
            ex.printStackTrace();
            activity.runOnUiThread(activity::onBackupFailed);
        }
    }

    /**
     * Deletes every earlier backup; the list was taken before the new file was created.
     */
    private void onBackupListed(MetadataBuffer metadataBuffer) {
        try {
            for (Metadata metadata : metadataBuffer) {
                if (metadata != null) {
                    Log.w("BackupGooGleDrive", "Deleting old backup: " + metadata.getDriveId());
                    activity.getDriveResourceClient().delete((DriveResource) metadata.getDriveId().asDriveFile());
                }
            }
        } finally {
            metadataBuffer.release();
        }
    }

    private void onUploadSucceeded(com.google.android.gms.drive.DriveFile file) {
        Log.d("BackupGooGleDrive", "Database backup in google drive successful  DriveId: " + file.getDriveId());
        activity.preferences.edit().putString("google_drive_backup_id", file.getDriveId().encodeToString())
                .putLong("last_backup_date", System.currentTimeMillis())
                .putLong("last_backup_size", uploadedSize).apply();
        activity.onBackupSucceeded();
    }

    private void onUploadFailed(Exception e) {
        Log.d("BackupGooGleDrive", "Database backup in google drive failed ", e);
        activity.onBackupFailed();
    }
}
