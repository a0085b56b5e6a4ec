/*
 * Sets up and tears down the outgoing video path around the camera preview surface. On creation,
 * if no CameraController is open, it builds and configures one. It prefers the front camera and
 * hides the switch button when there is none. It then creates the activity's encoder and hands it
 * and the surface to the controller to start previewing. A failure in any of these steps finishes
 * the activity. On destruction it releases the controller and stops and releases the encoder,
 * sending a crash broadcast if that throws.
 */
package com.elvalio.itelmobiledialer.dialer;

import android.hardware.Camera;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.elvalio.itelmobiledialer.customview.CameraController;
import com.elvalio.itelmobiledialer.video.VideoCrashNotifier;
import com.elvalio.pbxdialer.R;

final class EncodingSurfaceCallback implements SurfaceHolder.Callback {


    EncodingSurfaceCallback(CallFrameGUIActivity callFrameGUIActivity) {
        this.activity = callFrameGUIActivity;
    }     final CallFrameGUIActivity activity;

    @Override
    public final void surfaceCreated(SurfaceHolder surfaceHolder) {
        Log.i("VideoCallActivity", "surfaceCreated");
        // A fresh controller is built when none exists or no camera is open; otherwise the
        // existing open controller is reused, and only the encoder below is replaced.
        if ((activity.previewController == null) || !CameraController.isCameraOpen()) {
            activity.previewController = new CameraController(activity.getApplicationContext());

            if (CameraController.hasCamera(Camera.CameraInfo.CAMERA_FACING_FRONT)) {
                VideoCrashNotifier.defaultPreviewMode = Camera.CameraInfo.CAMERA_FACING_FRONT;
            } else {
                VideoCrashNotifier.defaultPreviewMode = Camera.CameraInfo.CAMERA_FACING_BACK;
                ImageView cameraChangeButton = (ImageView) activity.findViewById(R.id.cameraSwitchButton);
                cameraChangeButton.setVisibility(View.GONE);
            }
            // The display rotation is stored in VideoCrashNotifier.frameCounter and the
            // configuration orientation in defaultCameraId; openCamera then reads
            // defaultPreviewMode and frameCounter.
            VideoCrashNotifier.frameCounter = activity.getWindowManager().getDefaultDisplay().getRotation();

            VideoCrashNotifier.defaultCameraId = activity.getResources().getConfiguration().orientation;

            if (!activity.previewController.openCamera(VideoCrashNotifier.defaultPreviewMode, VideoCrashNotifier.frameCounter)) {
                Log.e("VideoCallActivity", "Failed to open camera");
                activity.finish();
                return;
            }

            // The preview is configured at the activity's videoWidth by videoHeight, and a failure
            // finishes the activity before any encoder is created.
            if (!activity.previewController.configurePreview(activity.videoWidth, activity.videoHeight)) {
                Log.e("VideoCallActivity", "Failed to access camera");
                activity.finish();
                return;
            }
        }

        // The encoder is created on every surface creation, even when the controller was reused.
        activity.encoder = activity.createEncoder();
        if (activity.encoder == null) {
            Log.e("VideoCallActivity", "Encoder is null! Exiting...");
            Toast.makeText(activity.getApplicationContext(), "Video not available! Encoder is null.", Toast.LENGTH_LONG).show();
            activity.finish();
            return;
        }

        Log.d("VideoCallActivity", "encodingCallback surfaceCreated");
        // The encoder is set before the holder, and the preview is started last; an exception here
        // finishes the activity, yet the z-order lines below still run.
        try {

            activity.previewController.setEncoder(activity.encoder);
            activity.previewController.setPreviewHolder(surfaceHolder);
            activity.previewController.startPreview();
        } catch (Exception e) {
            e.printStackTrace();
            activity.finish();
        }
        activity.cameraPreview.setZOrderMediaOverlay(true);
        activity.videoPlayerView.setZOrderMediaOverlay(false);
    }

    @Override
    public final void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {
        Log.d("VideoCallActivity", "encodingCallback surfaceChanged");
        activity.cameraPreview.setZOrderMediaOverlay(true);
        activity.videoPlayerView.setZOrderMediaOverlay(false);
    }

    @Override
    public final void surfaceDestroyed(SurfaceHolder surfaceHolder) {
        Log.w("VideoCallActivity", "encodingCallback surfaceDestroyed");

        // The controller is released before the encoder stops streaming, and the null check on
        // each allows teardown after a partial setup.
        try {
            if (activity.previewController != null) {
                activity.previewController.release();
            }
            if (activity.encoder != null) {
                activity.encoder.stopStreaming();
                activity.encoder.release();
            }
        } catch (Exception e) {
            e.printStackTrace();
            VideoCrashNotifier.sendCrashBroadcast(activity, "");
        }
    }
}
