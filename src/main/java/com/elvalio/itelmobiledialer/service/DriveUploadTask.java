package com.elvalio.itelmobiledialer.service;

import android.text.TextUtils;
import android.util.Log;

import com.google.android.gms.drive.DriveId;
import com.google.android.gms.drive.a;
import com.google.android.gms.drive.b;
import com.google.android.gms.drive.m;
import com.elvalio.itelmobiledialer.data.DialerPrefs;

import java.io.File;
import java.io.FileInputStream;

/**
 * Uploads the recording at service.filePath into the Drive record folder. With no stored Drive
 * resource id, or no folder found, it hands off to uploadFallback instead. Any exception is logged
 * and ends the attempt without a fallback.
 */
final class DriveUploadTask implements Runnable {
	final b.a driveContents;
	final CallRecordUploadService service;

	DriveUploadTask(final CallRecordUploadService owner, b.a contents) {
		service = owner;
		driveContents = contents;
	}

	@Override
	public final void run() {

		try {

			if (TextUtils.isEmpty(DialerPrefs.getString("KEY_CALL_RECORD_GOOGLE_DRIVE_RESOURCE_ID", ""))) {
				Log.d("callRecordUpload", "uploadInDrive: drive resource id nai");
				CallRecordUploadService.uploadFallback(service, driveContents);
				return;
			}

			DriveId folder = service.findRecordFolder(a.f.b(service.apiClient));
			if (folder != null) {
				Log.d("callRecordUpload", "uploadInDrive: drive id pawa gese");
				File file = new File(service.filePath);
				if (file.exists()){
					FileInputStream in = new FileInputStream(file);
					com.google.android.gms.drive.d driveContents = this.driveContents.c();
					driveContents.c().write(CallRecordUploadService.readStream(in));
				} else {
					Log.e("callRecordUpload", "uploadInDrive: file not fount ");
				}

				String fileName = file.getName();
				m changeSet = new m.a()
						.b(fileName)
						.a("audio/x-wmv")
						.a(false)
						.a();

				folder.c().a(service.apiClient, changeSet, driveContents.c()).a(new RecordUploadLogCallback(this));
			} else {
				Log.d("callRecordUpload", "uploadInDrive: drive pawa jay nai");
				CallRecordUploadService.uploadFallback(service, driveContents);
			}
		} catch (Exception e){
			e.printStackTrace();
			Log.e("callRecordUpload", "uploadInDrive: " + e.getLocalizedMessage());
		}
	}
}
