package com.elvalio.itelmobiledialer.service.jobs;

import android.text.TextUtils;
import android.util.Log;

import com.google.android.gms.drive.DriveId;
import com.google.android.gms.drive.MetadataChangeSet;
import com.elvalio.itelmobiledialer.data.DialerPrefs;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;

/**
 * Writes the recording into the given contents and files it in the folder. It creates the folder
 * first when no id is stored or none is found.
 */
final class UploadRunnable implements Runnable {

    final CallRecordUploaderJob job;
    final com.google.android.gms.drive.DriveApi.DriveContentsResult contents;

    UploadRunnable(CallRecordUploaderJob job, com.google.android.gms.drive.DriveApi.DriveContentsResult contents) {
        this.job = job;
        this.contents = contents;
    }

    @Override
    public final void run() {
        boolean reschedule = false;
        boolean pending = false;
        try {
            // Only the emptiness of the stored id is checked. Its value is never used to locate
            // the folder.
            if (TextUtils.isEmpty(DialerPrefs.getString("KEY_CALL_RECORD_GOOGLE_DRIVE_RESOURCE_ID", ""))) {
                Log.d(CallRecordUploaderJob.TAG, "uploadInDrive: drive resource id nai");

                // No folder known yet: create it in the root folder, the file is created in it afterwards
                File fileContent = new File(job.filePath);
                // A missing file is logged and the job ends without creating anything.
                if (fileContent.exists()) {
                    InputStream input = new FileInputStream(fileContent);
                    // The whole file is read into memory before it is written.
                    contents.getDriveContents().getOutputStream().write(CallRecordUploaderJob.readStream(input));
                } else {
                    Log.e(CallRecordUploaderJob.TAG, "uploadInDrive: file not fount ");
                    return;
                }

                String fileName = fileContent.getName();

                // Every recording gets the fixed type "audio/x-wmv", whatever its real format.
                MetadataChangeSet metadataChangeSet = new MetadataChangeSet.Builder()
                        .setTitle(fileName)
                        .setMimeType("audio/x-wmv")
                        .setStarred(false)
                        .build();

                MetadataChangeSet metadataChangeSet2 = new MetadataChangeSet.Builder()
                        .setTitle("BubbleToneCallRecords")
                        .setStarred(false)
                        .build();

                com.google.android.gms.drive.Drive.DriveApi.getRootFolder(job.googleApiClient)
                        .createFolder(job.googleApiClient, metadataChangeSet2)
                        .setResultCallback(new FolderCreateResultCallback(job, metadataChangeSet, contents));
                pending = true;
            } else {
                DriveId id = job.getBubbleToneFolder(com.google.android.gms.drive.Drive.DriveApi.getRootFolder(job.googleApiClient));

                if (id != null) {
                    Log.d(CallRecordUploaderJob.TAG, "uploadInDrive: drive id pawa gese");

                    File fileContent = new File(job.filePath);
                    if (fileContent.exists()) {
                        InputStream input = new FileInputStream(fileContent);
                        contents.getDriveContents().getOutputStream().write(CallRecordUploaderJob.readStream(input));
                    } else {
                        Log.e(CallRecordUploaderJob.TAG, "uploadInDrive: file not fount ");
                        return;
                    }

                    String fileName = fileContent.getName();

                    MetadataChangeSet metadataChangeSet = new MetadataChangeSet.Builder()
                            .setTitle(fileName)
                            .setMimeType("audio/x-wmv")
                            .setStarred(false)
                            .build();

                    // The folder was found, so the file is created directly in it.
                    id.asDriveFolder().createFile(job.googleApiClient, metadataChangeSet, contents.getDriveContents()).setResultCallback(new FolderUploadResultCallback(this));
                    pending = true;
                } else {
                    // An id is stored but no folder matched, so a new folder is created.
                    // FolderCreateResultCallback then overwrites the stored id.
                    Log.d(CallRecordUploaderJob.TAG, "uploadInDrive: drive pawa jay nai");

                    File fileContent = new File(job.filePath);
                    if (fileContent.exists()) {
                        InputStream input = new FileInputStream(fileContent);
                        contents.getDriveContents().getOutputStream().write(CallRecordUploaderJob.readStream(input));
                    } else {
                        Log.e(CallRecordUploaderJob.TAG, "uploadInDrive: file not fount ");
                        return;
                    }

                    String fileName = fileContent.getName();

                    MetadataChangeSet metadataChangeSet = new MetadataChangeSet.Builder()
                            .setTitle(fileName)
                            .setMimeType("audio/x-wmv")
                            .setStarred(false)
                            .build();

                    MetadataChangeSet metadataChangeSet2 = new MetadataChangeSet.Builder()
                            .setTitle("BubbleToneCallRecords")
                            .setStarred(false)
                            .build();

                    com.google.android.gms.drive.Drive.DriveApi.getRootFolder(job.googleApiClient)
                            .createFolder(job.googleApiClient, metadataChangeSet2)
                            .setResultCallback(new FolderCreateResultCallback(job, metadataChangeSet, contents));
                    pending = true;

                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(CallRecordUploaderJob.TAG, "uploadInDrive: " + e.getLocalizedMessage());
            reschedule = true;
        } finally {
            // Once a Drive request is issued, its callback finishes the job instead.
            if (!pending) {
                job.jobFinished(job.jobParams, reschedule);
            }
        }
    }
}
