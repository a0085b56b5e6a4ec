/*
 * Drives the outgoing call's camera preview from the preview surface's lifecycle. On creation it
 * picks camera 1 if it exists, otherwise camera 0, and opens it. It then attaches the preview,
 * marks cameraOpen and resizes the surface to a screen-filling 4:3 frame. If the camera cannot be
 * opened, the call is rejected through sendDialerAction and the screen finishes. Destroying the
 * surface releases the camera.
 */
package com.elvalio.itelmobiledialer.video;

import android.graphics.Point;
import android.os.Build;
import android.util.Log;
import android.view.Display;
import android.view.SurfaceHolder;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Toast;

final class OutgoingPreviewCallback implements SurfaceHolder.Callback {

	final OutgoingVideoCallerAcitivity activity;

	OutgoingPreviewCallback(OutgoingVideoCallerAcitivity videoCallerAcitivity) {
		activity = videoCallerAcitivity;
	}

	@Override
	public final void surfaceChanged(SurfaceHolder holder, int format,
			int width, int height) {
		Log.e("Kiran", width + " " + height);

	}

	@Override
	public final void surfaceCreated(SurfaceHolder holder) {
		Log.d("VideoCallerAcitivity", "initialCameraPreview surface created");
		activity.surfaceHolder = holder;

		// cameraId is a static field on the activity, so this choice is visible to any other code
		// that reads it.
		if (OutgoingVideoCallerAcitivity.hasCamera(1)) {
			OutgoingVideoCallerAcitivity.cameraId = 1;
		} else {
			OutgoingVideoCallerAcitivity.cameraId = 0;
		}

		if (!activity.openCamera(OutgoingVideoCallerAcitivity.cameraId)) {
			Log.e("cameraLog", "Could not open Camera!!");
			Toast.makeText(activity, "Failed camera open!!", Toast.LENGTH_SHORT).show();
			activity.sendDialerAction("from_call", "reject");
			activity.finish();
			return;
		}

		// If attaching or starting the preview throws, cameraOpen is left unchanged and the layout
		// sizing below still runs.
		try {
			activity.camera.setPreviewDisplay(holder);
			activity.camera.startPreview();
			activity.cameraOpen = true;
		} catch (Exception e) {
			Log.e("cameraLog", "error while setting null in setPreviewDisplay of camera");
			e.printStackTrace();
		}

		int widthCameraView;
		int heightCameraView;
		ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) activity.previewSurface
				.getLayoutParams();

		WindowManager wm = activity.getWindowManager();
		// API 13 and newer report the display size through getSize; older levels use getWidth and
		// getHeight.
		if (Build.VERSION.SDK_INT >= 13) {
			Point size = new Point();
			wm.getDefaultDisplay().getSize(size);
			widthCameraView = size.x;
			heightCameraView = size.y;
		} else {
			Display d = wm.getDefaultDisplay();
			widthCameraView = d.getWidth();
			heightCameraView = d.getHeight();
		}

		// Fill the screen height with a 4:3 preview and center it horizontally.
		layoutParams.height = heightCameraView;
		layoutParams.width = (int) (heightCameraView * (3.0f / 4.0f));

		// Worked example: on a 1080x1920 screen the width is 1440, diff is 360 and diff2 is -180.
		// Negative side margins of 180 center the wider surface and crop it equally. On a
		// 1920x1080 screen the width is 810 and the margins become +555.
		int diff = layoutParams.width - widthCameraView;
		int diff2 = -(int) (diff / 2.0f);

		layoutParams.setMargins(diff2, 0, diff2, 0);

		activity.previewSurface.setLayoutParams(layoutParams);

	}

	@Override
	public final void surfaceDestroyed(SurfaceHolder holder) {
		activity.releaseCamera();
	}
}
