/*
 * A Runnable that copies a local recording into the given Drive contents and creates a file from
 * them in the folder the service finds under the Drive root. The stored resource id is checked
 * first. If it is absent, or no folder is found, the work goes to
 * CallRecordUploadService.uploadInDrive. A missing local file is logged and ends the run. The
 * outcome of createFile is passed to RecordUploadLogCallback.
 */
package com.elvalio.itelmobiledialer.service;

import android.text.TextUtils;
import android.util.Log;

import com.google.android.gms.drive.DriveId;
import com.google.android.gms.drive.Drive;
import com.google.android.gms.drive.DriveApi;
import com.google.android.gms.drive.MetadataChangeSet;
import com.elvalio.itelmobiledialer.data.DialerPrefs;

import java.io.File;
import java.io.FileInputStream;

/**
 * Uploads the recording at filePath into the Drive record folder. With no stored Drive
 * resource id, or no folder found, it hands off to uploadInDrive instead. Any exception is logged
 * and ends the attempt without a fallback.
 */
final class DriveUploadTask implements Runnable {
	final DriveApi.DriveContentsResult driveContents;
	final CallRecordUploadService service;
	final String filePath;

	DriveUploadTask(final CallRecordUploadService owner, DriveApi.DriveContentsResult contents, String filePath) {
		service = owner;
		driveContents = contents;
		this.filePath = filePath;
	}

	@Override
	public final void run() {

		try {

			if (TextUtils.isEmpty(DialerPrefs.getString("KEY_CALL_RECORD_GOOGLE_DRIVE_RESOURCE_ID", ""))) {
				Log.d("callRecordUpload", "uploadInDrive: drive resource id nai");
				CallRecordUploadService.uploadInDrive(service, driveContents, filePath);
				return;
			}

			// The folder is looked up starting from the root folder of service.apiClient. The same
			// client is used later for createFile.
			DriveId folder = service.getBubbleToneFolder(Drive.DriveApi.getRootFolder(service.apiClient));
			if (folder != null) {
				Log.d("callRecordUpload", "uploadInDrive: drive id pawa gese");
				File file = new File(filePath);
				if (file.exists()){
					FileInputStream in = new FileInputStream(file);
					com.google.android.gms.drive.DriveContents driveContents = this.driveContents.getDriveContents();
					try {
						// readStream reads the whole file into memory, and the bytes are written
						// in one call. The input stream is closed in finally even if the write
						// throws.
						driveContents.getOutputStream().write(CallRecordUploadService.readStream(in));
					} finally {
						in.close();
					}
				} else {
					Log.e("callRecordUpload", "uploadInDrive: file not fount ");
					return;
				}

				String fileName = file.getName();
				MetadataChangeSet changeSet = new MetadataChangeSet.Builder()
						.setTitle(fileName)
						.setMimeType("audio/x-wmv")
						.setStarred(false)
						.build();

				// The local DriveContents existed only inside the if block, so driveContents here
				// is the field again. createFile receives the contents from the same result that
				// was just written.
				folder.asDriveFolder().createFile(service.apiClient, changeSet, driveContents.getDriveContents()).setResultCallback(new RecordUploadLogCallback(this));
			} else {
				Log.d("callRecordUpload", "uploadInDrive: drive pawa jay nai");
				CallRecordUploadService.uploadInDrive(service, driveContents, filePath);
			}
		} catch (Exception e){
			e.printStackTrace();
			Log.e("callRecordUpload", "uploadInDrive: " + e.getLocalizedMessage());
		}
	}
}
