/*
 * Drives the local camera preview and the encoder from the life of the local preview surface. When
 * the surface is created, it opens and configures a camera only if none is open yet. It picks the
 * front camera when one exists and records the display rotation and the screen orientation in
 * VideoCrashNotifier statics. It then builds a new encoder and starts the preview feeding it. Any
 * failure in these steps finishes the activity. When the surface is destroyed, it releases the
 * preview controller first and then stops and releases the encoder.
 */
package com.elvalio.itelmobiledialer.video;

import android.hardware.Camera;
import android.util.Log;
import android.view.Display;
import android.view.SurfaceHolder;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.elvalio.itelmobiledialer.customview.CameraController;
import com.elvalio.pbxdialer.R;

final class EncodingSurfaceCallback implements SurfaceHolder.Callback {
    final VideoCallFrameActivity activity;

    EncodingSurfaceCallback(VideoCallFrameActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void surfaceCreated(SurfaceHolder holder) {
        Log.i("encodingCallback", "surfaceCreated");
        // The existing controller is reused only when it is non-null and the camera is open, so
        // after a surface recreation with an open camera the setup is skipped.
        if (activity.previewController == null || !CameraController.isCameraOpen()) {
            activity.previewController = new CameraController(activity.getApplicationContext());
            // Without a front camera the back camera is used and the camera switch button is
            // hidden, because there is nothing to switch to.
            if (CameraController.hasCamera(Camera.CameraInfo.CAMERA_FACING_FRONT)) {
                VideoCrashNotifier.defaultPreviewMode = Camera.CameraInfo.CAMERA_FACING_FRONT;
            } else {
                VideoCrashNotifier.defaultPreviewMode = Camera.CameraInfo.CAMERA_FACING_BACK;
                ImageView camSwitchButton = (ImageView) activity.findViewById(R.id.cameraSwitchButton);
                camSwitchButton.setVisibility(View.GONE);
            }

            Display display = activity.getWindowManager().getDefaultDisplay();
            // frameCounter receives the display rotation, 0 to 3 for ROTATION_0 to ROTATION_270,
            // which openCamera and restartPreview take as their second argument.
            VideoCrashNotifier.frameCounter = display.getRotation();
            // defaultCameraId receives the configuration orientation, which VideoSizeReceiver
            // compares with Configuration.ORIENTATION_PORTRAIT.
            VideoCrashNotifier.defaultCameraId = activity.getResources().getConfiguration().orientation;

            // If the camera does not open, the activity finishes before any encoder is created.
            if (!activity.previewController.openCamera(VideoCrashNotifier.defaultPreviewMode, VideoCrashNotifier.frameCounter)) {
                Log.e("Camera", "Failed to open camera");
                activity.finish();
                return;
            }
            // The preview size is the codec size, so the frames match what the encoder is set up
            // for.
            if (!activity.previewController.configurePreview(activity.codecWidth, activity.codecHeight)) {
                Log.e("Camera", "Failed to access camera");
                activity.finish();
                return;
            }
        }

        // A new encoder is created on every surface creation, even when the camera setup above was
        // skipped.
        activity.encoder = activity.createEncoder();
        if (activity.encoder == null) {
            Log.e("VideoCallFrameActivity", "Encoder is null! Exiting...");
			// When there is no encoder, a toast is shown and the activity finishes before the
			// preview starts.
			Toast.makeText(activity.getApplicationContext(), "Video not available! Encoder is null.", Toast.LENGTH_LONG).show();
            activity.finish();
            return;
        }
            Log.d("VideoCallFrameActivity", "encodingCallback " + "surfaceCreated");
        try {
            // The encoder is attached before the holder and before startPreview, so preview frames
            // have somewhere to go from the first one.
            activity.previewController.setEncoder(activity.encoder);
            activity.previewController.setPreviewHolder(holder);
            activity.previewController.startPreview();
        } catch (Exception e) {
            e.printStackTrace();
            activity.finish();
        }
    }

    @Override
    public final void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        Log.d("VideoCallFrameActivity", "encodingCallback " + "surfaceChanged");
        VideoCallFrameActivity.localPreviewView.setZOrderMediaOverlay(true);
    }

    @Override
    public final void surfaceDestroyed(SurfaceHolder holder) {
        Log.w("VideoCallFrameActivity", "encodingCallback " + "surfaceDestroyed");
        try {
            // The preview controller is released before the encoder stops, so no frames are pushed
            // into an encoder that is being stopped.
            if (activity.previewController != null) activity.previewController.release();
            if (activity.encoder != null) {
                activity.encoder.stopStreaming();
                activity.encoder.release();
            }
        } catch (Exception e) {
            e.printStackTrace();
			// An exception during cleanup is reported through sendVideoCrashBroadcast with an
			// empty message.
			VideoCallFrameActivity.sendVideoCrashBroadcast(activity, "");
        }
    }
}
