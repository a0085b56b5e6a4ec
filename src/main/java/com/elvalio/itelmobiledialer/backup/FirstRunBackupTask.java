package com.elvalio.itelmobiledialer.backup;

import android.util.Log;

import com.google.android.gms.drive.h;
import com.google.android.gms.drive.k;
import com.google.android.gms.drive.l;
import com.google.android.gms.drive.m;
import com.google.android.gms.drive.query.Query;
import com.google.android.gms.tasks.i;
import com.elvalio.itelmobiledialer.util.ToastUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Same backup as the scheduled one, started from BackupInFirstRunActivity. Its callbacks are tied
 * to that activity instead of an executor.
 */
final class FirstRunBackupTask extends Thread {

    final BackupInFirstRunActivity activity;

    FirstRunBackupTask(BackupInFirstRunActivity activity) {
        this.activity = activity;

    }

    @Override
    public final void run() {

        try {
            String username = activity.preferences2.getString("username", "");
            final String backupFileName = username + "__pbx.db";
            String console = "BackupGooGleDrive";
            Log.w(console, "Backup we are looking for: " + backupFileName);
            Log.w(console,backupFileName);

            Query query = new Query.a().a(com.google.android.gms.drive.query.a.a(
                    com.google.android.gms.drive.query.a.a(com.google.android.gms.drive.query.b.b, "application/x-sqlite3"),
                    com.google.android.gms.drive.query.a.a(com.google.android.gms.drive.query.b.a, backupFileName))).a();
            // Every match is deleted and none is kept. The listing and the upload below are
            // started independently of each other.
            activity.getDriveResourceClient().a(query)
                    .a(activity, this::onBackupListed)
                    .a(activity, FirstRunBackupTask::onQueryFailed);

            final com.google.android.gms.tasks.f parentTask = activity.getDriveResourceClient().a();
            final com.google.android.gms.tasks.f createContentsTask = activity.getDriveResourceClient().h();
            // The continuation reads the results of both parentTask and createContentsTask.
            i.a(new com.google.android.gms.tasks.f[]{parentTask, createContentsTask}).a(task -> {
                        com.google.android.gms.drive.f parent =
                                (com.google.android.gms.drive.f) parentTask.d();
                        com.google.android.gms.drive.d contents =
                                (com.google.android.gms.drive.d) createContentsTask.d();

                        String backupDBPath = "/data/data/" + activity.getPackageName() + "/databases/mobiledialer.db";
                        File currentDB = new File(backupDBPath);
                        // If the database file is missing, the contents stay empty and a file is
                        // still created on Drive.
                        if (currentDB.exists()) {

                            // Read errors are only printed, and the file is created with whatever
                            // was written.
                            try {
                                FileInputStream fis = new FileInputStream(currentDB);
                                contents.c().write(BackupInFirstRunActivity.readAllBytes(fis));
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

                        return activity.getDriveResourceClient().a(parent, changeSet, contents);
                    }).a(activity, this::onUploadSucceeded)
                    .a(activity, this::onUploadFailed);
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
                String console = "BackupGooGleDrive";
                Log.w(console, "Backup Count:  " + metadataBufferResult.b());
                for (int i = metadataBufferResult.b() - 1; i >= 0; i--) {
                    k metadata = metadataBufferResult.b(i);
                    Log.w(console, "Backup no:  " + i + " Date: " + metadataBufferResult.b(i).b());
                    if (metadata != null) {
                        Log.w(console, "Deleting old backup: " + metadata.c());
                        activity.getDriveResourceClient().a((h) metadata.c().b());
                    }
                }
            }
            for (k metadata : metadataBufferResult) {
                if (metadata != null) {
                    metadata.a();
                }
            }
        } finally {
            if (metadataBufferResult != null) {
                metadataBufferResult.a();
            }

        }
    }


    private static void onQueryFailed(Exception e) {
        String console = "BackupGooGleDrive";
        Log.w(console, "Problem while retrieving results");
    }

    private void onUploadSucceeded(com.google.android.gms.drive.e driveFile) {
        // Debug toast only; the result is also logged and stored below.
        ToastUtil.showDebugToast("file created: " + driveFile.a());
        String console = "BackupGooGleDrive";
        Log.d(console, "Database backup in google drive successful  DriveId: " + driveFile.a());
        // Keeps the id of the newest upload under "google_drive_backup_id", replacing any earlier
        // one.
        activity.preferences2.edit().putString("google_drive_backup_id", driveFile.a().d()).apply();
        BackupInFirstRunActivity.logBackupSuccess();
    }

    private void onUploadFailed(Exception e) {
        String console = "BackupGooGleDrive";
        Log.d(console, "Database backup in google drive failed ", e);
        BackupInFirstRunActivity.logBackupFailure();
    }
}
