package com.elvalio.itelmobiledialer.video;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothProfile;
import android.hardware.Camera;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import com.elvalio.pbxdialer.R;

/**
 * Ringing screen of an outgoing video call: the own camera preview fills the screen under the
 * callee's name until the dialer reports the call accepted (then VideoCallFrameActivity takes
 * over with the accepted codec) or finished. The end button and the back key cancel the call.
 */
@SuppressWarnings("deprecation")
public class OutgoingVideoCallerAcitivity extends VideoRingingActivity {
    static int cameraId;
    SurfaceView previewSurface;
    SurfaceHolder surfaceHolder;
    Camera camera;
    boolean cameraOpen;
    /** Bluetooth audio route: 0 none, 1 A2DP, 2 SCO. */
    int bluetoothState;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        showRinging(R.layout.video_outgoing, new OutgoingCallReceiver(this), new OutgoingBluetoothReceiver(this));
        previewSurface = (SurfaceView) findViewById(R.id.video_caller_preview);
        previewSurface.getHolder().addCallback(new OutgoingPreviewCallback(this));
        findViewById(R.id.video_caller_end).setOnClickListener(this);
    }

    @Override
    protected void onDestroy() {
        releaseCamera();
        super.onDestroy();
    }

    @Override
    public void onClick(View view) {
        sendDialerAction("from_call", "reject");
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            onClick(null);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    static boolean hasCamera(int id) {
        return id < Camera.getNumberOfCameras();
    }

    static boolean isBluetoothHeadsetConnected() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        return adapter != null && adapter.isEnabled()
                && adapter.getProfileConnectionState(BluetoothProfile.HEADSET) == BluetoothProfile.STATE_CONNECTED;
    }

    /** Opens camera id turned upright for the display; false when it can't be opened. */
    final boolean openCamera(int id) {
        releaseCamera();
        try {
            camera = Camera.open(id);
        } catch (RuntimeException e) {
            Log.e("VideoCallerAcitivity", "camera " + id + " failed", e);
            camera = null;
        }
        if (camera == null) {
            return false;
        }
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(id, info);
        int degrees = 90 * getWindowManager().getDefaultDisplay().getRotation();
        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            camera.setDisplayOrientation((360 - (info.orientation + degrees) % 360) % 360);
        } else {
            camera.setDisplayOrientation((info.orientation - degrees + 360) % 360);
        }
        return true;
    }

    final void releaseCamera() {
        if (camera != null) {
            camera.stopPreview();
            camera.release();
            camera = null;
        }
        cameraOpen = false;
    }
}
