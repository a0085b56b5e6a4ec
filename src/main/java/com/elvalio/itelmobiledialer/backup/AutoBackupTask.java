package com.elvalio.itelmobiledialer.backup;

import android.util.Log;

import com.google.android.gms.drive.h;
import com.google.android.gms.drive.k;
import com.google.android.gms.drive.l;
import com.google.android.gms.drive.m;
import com.google.android.gms.drive.query.Query;
import com.google.android.gms.tasks.i;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Background run for the scheduled backup. It removes Drive files matching the backup name and
 * type, then creates a new file from the chat database. All callbacks run on service.executor.
 */
final class AutoBackupTask extends Thread {

    final AutoBackupService service;

    AutoBackupTask(AutoBackupService service) {
        this.service = service;
    }

    @Override
    public final void run() {

        try {
            String username = service.preferences.getString("username", "");
            final String backupFileName = username + "__pbx.db";
            String console = "BackupGooGleDriveSer";
            Log.w(console, "Backup we are looking for: " + backupFileName);
            Log.w(console,backupFileName);

            Query query = new Query.a().a(com.google.android.gms.drive.query.a.a(
                        com.google.android.gms.drive.query.a.a(com.google.android.gms.drive.query.b.b, "application/x-sqlite3"),
                        com.google.android.gms.drive.query.a.a(com.google.android.gms.drive.query.b.a, backupFileName))).a();
            // Every matched entry is deleted and none is kept, unlike the settings screen, which
            // keeps index 0. The listing and the upload below are started independently of each
            // other.
            service.getDriveResourceClient().a(query)
                        .a(service.executor, this::onBackupListed)
                        .a(service.executor, AutoBackupTask::onQueryFailed);

            final com.google.android.gms.tasks.f parentTask = service.getDriveResourceClient().a();
            final com.google.android.gms.tasks.f createContentsTask = service.getDriveResourceClient().h();
            // The continuation reads the results of both parentTask and createContentsTask.
            i.a(new com.google.android.gms.tasks.f[]{parentTask, createContentsTask}).a(task -> {
                        com.google.android.gms.drive.f parent =
                                (com.google.android.gms.drive.f) parentTask.d();
                        com.google.android.gms.drive.d contents =
                                (com.google.android.gms.drive.d) createContentsTask.d();

                        String backupDBPath = "/data/data/" + service.getPackageName() + "/databases/mobiledialer.db";
                        File currentDB = new File(backupDBPath);
                        // If the database file is missing, the contents stay empty and a file is
                        // still created on Drive.
                        if (currentDB.exists()) {

                            // Read errors are only printed, and the file is created with whatever
                            // was written.
                            try {
                                FileInputStream fis = new FileInputStream(currentDB);
                                contents.c().write(AutoBackupService.readStream(fis));
                            } catch (FileNotFoundException e) {
                                e.printStackTrace();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }

                        // Title and MIME type must match the query above so later runs find and
                        // delete this file.
                        m changeSet = new m.a()
                                .b(backupFileName)
                                .a("application/x-sqlite3").a(true)
                                .a();

                        return service.getDriveResourceClient().a(parent, changeSet, contents);
                    }).a(service.executor, this::onUploadSucceeded)
                .a(service.executor, this::onUploadFailed);
        }
        catch (Exception ex) {
            // Errors raised while starting the tasks are only printed and never reach
            // logBackupFailure.
            ex.printStackTrace();
        }
    }

    private void onBackupListed(l metadataBufferResult) {
        try {
            if (metadataBufferResult != null) {
                String console = "BackupGooGleDriveSer";
                Log.w(console, "Backup Count:  " + metadataBufferResult.b());
                for (int i = metadataBufferResult.b() - 1; i >= 0; i--) {
                    k metadata = metadataBufferResult.b(i);
                    Log.w(console, "Backup no:  " + i + " Date: " + metadataBufferResult.b(i).b());
                    if (metadata != null) {
                        Log.w(console, "Deleting old backup: " + metadata.c());
                        service.getDriveResourceClient().a((h) metadata.c().b());
                    }
                }
            }
        } finally {
            if (metadataBufferResult != null) {
                metadataBufferResult.a();
            }

        }
    }


    private static void onQueryFailed(Exception e) {
        String console = "BackupGooGleDriveSer";
        Log.w(console, "Problem while retrieving results");
    }

    private void onUploadSucceeded(com.google.android.gms.drive.e driveFile) {
        String console = "BackupGooGleDriveSer";
        Log.d(console, "Database backup in google drive successful  DriveId: " + driveFile.a());
        // Keeps the id of the newest upload under "google_drive_backup_id", replacing any earlier
        // one.
        service.preferences.edit().putString("google_drive_backup_id", driveFile.a().d()).apply();
        AutoBackupService.logBackupSuccess();
    }

    private void onUploadFailed(Exception e) {
        String console = "BackupGooGleDriveSer";
        Log.d(console, "Database backup in google drive failed ", e);
        AutoBackupService.logBackupFailure();
    }
}
