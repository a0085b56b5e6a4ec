/*
 * Saves a captured JPEG under PHOTO_DIR in external storage, named by the current time, then ends
 * the activity with RESULT_OK, the file path and 1. The bytes are decoded to a bitmap and rotated
 * 180 degrees when the activity's orientation is 1. If the bitmap is still wider than tall, it is
 * rotated 90 degrees, and then it is re-encoded as JPEG at quality 100. On a write failure the
 * stack trace is printed and the activity stays open.
 */
package com.elvalio.itelmobiledialer.ims;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.os.Environment;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

final class PictureSavingCallback implements Camera.PictureCallback {
	final FullscreenCameraCaptureActivity activity;

	PictureSavingCallback(FullscreenCameraCaptureActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onPictureTaken(byte[] imageData, Camera camera) {
		File storageDir = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + FullscreenCameraCaptureActivity.PHOTO_DIR);
		if (!storageDir.exists()) {
			// File.mkdir creates only the last directory in the path, so the parent of PHOTO_DIR
			// must already exist.
			storageDir.mkdir();
		}
		// The name has one-second resolution, so two shots within the same second get the same
		// name and the later one replaces the earlier.
		String timestamp = (new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.ENGLISH)).format(new Date());
		File photoFile = new File(storageDir, timestamp + ".jpg");
		Bitmap bitmap = BitmapFactory.decodeByteArray(imageData, 0, imageData.length);
		switch (this.activity.orientation) {
			case 1:
				bitmap = FullscreenCameraCaptureActivity.rotateBitmap(bitmap, 180.0F);
				break;
			default:
				break;
		}

		// Only bitmaps wider than tall, for example 1920 by 1080, are rotated by 90 degrees.
		// Portrait and square bitmaps are kept as they are.
		if (bitmap.getWidth() > bitmap.getHeight()) {
			bitmap = FullscreenCameraCaptureActivity.rotateBitmap(bitmap, 90.0F);
		}

		if (photoFile.exists()) {
			photoFile.delete();
		}

		try {
			// The stream is held in the activity's photoOutputStream field so that the IOException
			// branch can close it.
			this.activity.photoOutputStream = new FileOutputStream(photoFile);
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, this.activity.photoOutputStream);
			this.activity.photoOutputStream.flush();
			this.activity.photoOutputStream.close();
		} catch (FileNotFoundException exception) {
			exception.printStackTrace();
			return;
		} catch (IOException exception) {
			exception.printStackTrace();
			try {
				this.activity.photoOutputStream.close();
			} catch (IOException ignored) {
			}
			return;
		}

		this.activity.finishWithResult(Activity.RESULT_OK, photoFile.getAbsolutePath(), 1);
	}
}
