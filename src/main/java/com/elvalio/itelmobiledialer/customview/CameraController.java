package com.elvalio.itelmobiledialer.customview;

import android.content.Context;
import android.graphics.ImageFormat;
import android.hardware.Camera;
import android.util.Log;
import android.view.Surface;
import android.view.SurfaceHolder;

import com.elvalio.itelmobiledialer.video.encoding.Encoder;

import java.io.IOException;
import java.util.List;

/**
 * Owns the camera of a video call: opens the front or back camera, sizes its YV12 preview to the
 * codec size, shows it on the local preview surface and hands every preview frame to the encoder
 * while encoding is on. The camera is process-wide, so isCameraOpen tells a new controller
 * whether one is already running.
 */
@SuppressWarnings("deprecation")
public final class CameraController {
    /** Time of the last frame handed to the encoder, in milliseconds. */
    public static long lastTimestamp;
    private static Camera camera;

    Encoder encoder;
    boolean encoding;
    private final Context context;
    private SurfaceHolder previewHolder;
    private int facing;

    public CameraController(Context context) {
        this.context = context;
    }

    public static boolean isCameraOpen() {
        return camera != null;
    }

    /** True if a camera faces the given way (Camera.CameraInfo.CAMERA_FACING_*). */
    public static boolean hasCamera(int facing) {
        return findCamera(facing) != -1;
    }

    static int findCamera(int facing) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == facing) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Degrees the camera's frames must turn to stand upright on a display turned by
     * displayRotation (a Surface.ROTATION_* value); 0 when no camera faces that way.
     */
    public static int getRotation(int facing, int displayRotation) {
        int id = findCamera(facing);
        if (id == -1) {
            return 0;
        }
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(id, info);
        int degrees = toDegrees(displayRotation);
        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            return (info.orientation + degrees) % 360;
        }
        return (info.orientation - degrees + 360) % 360;
    }

    private static int toDegrees(int displayRotation) {
        switch (displayRotation) {
            case Surface.ROTATION_90:
                return 90;
            case Surface.ROTATION_180:
                return 180;
            case Surface.ROTATION_270:
                return 270;
            default:
                return 0;
        }
    }

    /** Opens the camera facing the given way; false when there is none or it can't be opened. */
    public boolean openCamera(int facing, int displayRotation) {
        release();
        int id = findCamera(facing);
        if (id == -1) {
            Log.e("MyCamera", "no camera facing " + facing);
            return false;
        }
        try {
            camera = Camera.open(id);
        } catch (RuntimeException e) {
            Log.e("MyCamera", "open failed", e);
            camera = null;
        }
        if (camera == null) {
            return false;
        }
        this.facing = facing;
        setDisplayRotation(displayRotation);
        return true;
    }

    private void setDisplayRotation(int displayRotation) {
        int rotation = getRotation(facing, displayRotation);
        // The front preview is mirrored, so it turns the other way.
        if (facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            rotation = (360 - rotation) % 360;
        }
        camera.setDisplayOrientation(rotation);
    }

    /**
     * Sets a YV12 preview of the supported size closest to width x height; false without a
     * camera or when the camera refuses the parameters.
     */
    public boolean configurePreview(int width, int height) {
        if (camera == null) {
            return false;
        }
        try {
            Camera.Parameters parameters = camera.getParameters();
            Camera.Size size = closestSize(parameters.getSupportedPreviewSizes(), width, height);
            if (size != null) {
                parameters.setPreviewSize(size.width, size.height);
            }
            parameters.setPreviewFormat(ImageFormat.YV12);
            camera.setParameters(parameters);
            return true;
        } catch (RuntimeException e) {
            Log.e("MyCamera", "configure failed", e);
            return false;
        }
    }

    private static Camera.Size closestSize(List<Camera.Size> sizes, int width, int height) {
        Camera.Size best = null;
        if (sizes == null) {
            return null;
        }
        for (Camera.Size size : sizes) {
            if (best == null || Math.abs(size.width * size.height - width * height)
                    < Math.abs(best.width * best.height - width * height)) {
                best = size;
            }
        }
        return best;
    }

    public void setEncoder(Encoder encoder) {
        this.encoder = encoder;
    }

    public void setPreviewHolder(SurfaceHolder holder) throws IOException {
        previewHolder = holder;
        if (camera != null) {
            camera.setPreviewDisplay(holder);
        }
    }

    /** Starts the preview and the flow of its frames to the encoder. */
    public void startPreview() {
        startPreview(new TimestampPreviewCallback(this));
    }

    private void startPreview(Camera.PreviewCallback callback) {
        if (camera == null) {
            return;
        }
        camera.setPreviewCallback(callback);
        camera.startPreview();
        encoding = true;
    }

    /**
     * Restarts the preview for a new display rotation and codec size, on the same camera.
     */
    public void restartPreview(int displayRotation, int width, int height) {
        if (camera == null) {
            return;
        }
        encoding = false;
        camera.setPreviewCallback(null);
        camera.stopPreview();
        setDisplayRotation(displayRotation);
        configurePreview(width, height);
        startPreview(new EncodingPreviewCallback(this));
    }

    /** Turns to the camera facing the other way, when there is one, keeping the preview surface. */
    public void switchCamera(int width, int height, int displayRotation) {
        int other = facing == Camera.CameraInfo.CAMERA_FACING_FRONT
                ? Camera.CameraInfo.CAMERA_FACING_BACK : Camera.CameraInfo.CAMERA_FACING_FRONT;
        if (!hasCamera(other) || !openCamera(other, displayRotation) || !configurePreview(width, height)) {
            return;
        }
        try {
            setPreviewHolder(previewHolder);
        } catch (IOException e) {
            Log.e("MyCamera", "preview display failed", e);
            return;
        }
        startPreview(new StreamingPreviewCallback(this));
    }

    /** Stops the frames and the preview and frees the camera. */
    public void release() {
        encoding = false;
        if (camera == null) {
            return;
        }
        camera.setPreviewCallback(null);
        camera.stopPreview();
        camera.release();
        camera = null;
    }
}
