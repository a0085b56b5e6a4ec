/*
 * Drives the local camera preview shown before video starts, following the lifecycle of its
 * surface. On creation it stores the holder and sets orientationMode from whether a front camera
 * exists. It then opens the camera with that mode, starts the preview and sizes the preview view.
 * If the camera cannot be opened, it broadcasts a reject and finishes the activity. Destroying the
 * surface releases the camera through the activity.
 */
package com.elvalio.itelmobiledialer.dialer;

import android.graphics.Point;
import android.hardware.Camera;
import android.os.Build;
import android.util.Log;
import android.view.Display;
import android.view.SurfaceHolder;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Toast;

final class CameraPreviewCallback implements SurfaceHolder.Callback {

    CameraPreviewCallback(CallFrameGUIActivity callFrameGUIActivity) {
        this.activity = callFrameGUIActivity;
    }   final CallFrameGUIActivity activity;
    @Override
    public final void surfaceCreated(SurfaceHolder surfaceHolder) {
        Log.d("VideoCallerAcitivity", "initialCameraPreview surface created");
        // The holder is stored on the activity before the camera is opened, so it is set even when
        // opening fails.
        activity.cameraHolder = surfaceHolder;

        if (CallFrameGUIActivity.hasCamera(Camera.CameraInfo.CAMERA_FACING_FRONT)) {
            CallFrameGUIActivity.orientationMode = 1;
        } else {
            CallFrameGUIActivity.orientationMode = 0;
        }
        // A failed open ends the call: the reject broadcast is sent before finish, and the method
        // returns without touching the layout.
        if (!activity.openCamera(CallFrameGUIActivity.orientationMode)) {

            Log.e("cameraLog", "Could not open Camera!!");
            Toast.makeText(activity, "Failed camera open!!", Toast.LENGTH_SHORT).show();
            activity.sendDialerBroadcast("from_call", "reject");
            activity.finish();
            return;

        }
        // An exception from setPreviewDisplay or startPreview is only logged, and the layout below
        // is still applied.
        try {
            activity.camera.setPreviewDisplay(surfaceHolder);
            activity.camera.startPreview();
            activity.unusedFlag = true;
        } catch (Exception e) {
            Log.e("cameraLog", "error while setting null in setPreviewDisplay of camera");
            e.printStackTrace();
        }

        // Size the preview to the display height at 3:4 and center it horizontally
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) activity.initialCameraPreview.getLayoutParams();
        int displayHeight;
        int displayWidth;
        WindowManager wm = activity.getWindowManager();
        // From API 13, Display.getSize is used; older versions fall back to getWidth and
        // getHeight.
        if (Build.VERSION.SDK_INT >= 13/*android.os.Build.VERSION_CODES.HONEYCOMB_MR2*/) {
            Point size = new Point();
            Display display = wm.getDefaultDisplay();
            display.getSize(size);
            displayWidth = size.x;
            displayHeight = size.y;
        } else {
            Display d = wm.getDefaultDisplay();
            displayWidth = d.getWidth();
            displayHeight = d.getHeight();
        }

        layoutParams.height = displayHeight;
        layoutParams.width = (int) (displayHeight * 3.0f / 4.0f);
        // Example: a 1080x1920 display gives a width of 1920*3/4 = 1440 and x = -(1440-1080)/2 =
        // -180, so the preview spills 180 px past each side; where 3/4 of the height is narrower
        // than the width, x is positive and adds margins instead.
        int x = -(layoutParams.width - displayWidth) / 2;
        layoutParams.setMargins(x, 0, x, 0);

        activity.initialCameraPreview.setLayoutParams(layoutParams);
    }

    @Override
    public final void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {
        Log.e("Dlane", width + " " + height);

    }

    @Override
    public final void surfaceDestroyed(SurfaceHolder surfaceHolder) {
        // Release goes through the activity, which holds the camera opened in surfaceCreated.
        activity.releaseInitialCamera();
    }
}
