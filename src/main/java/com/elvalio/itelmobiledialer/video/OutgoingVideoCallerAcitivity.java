package com.elvalio.itelmobiledialer.video;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.Camera;
import android.media.AudioManager;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.elvalio.itelmobiledialer.util.ActivityTracker;
import com.elvalio.itelmobiledialer.util.BaseActivity;
import com.elvalio.itelmobiledialer.util.ContactHelper;
import com.elvalio.pbxdialer.R;

/**
 * Ringing screen of an outgoing video call: the own camera preview fills the screen under the
 * callee's name until the dialer reports the call accepted (then VideoCallFrameActivity takes
 * over with the accepted codec) or finished. The end button and the back key cancel the call.
 */
@SuppressWarnings("deprecation")
public class OutgoingVideoCallerAcitivity extends BaseActivity implements View.OnClickListener {
    static int cameraId;
    String number;
    AudioManager audioManager;
    SurfaceView previewSurface;
    SurfaceHolder surfaceHolder;
    Camera camera;
    boolean cameraOpen;
    /** Bluetooth audio route: 0 none, 1 A2DP, 2 SCO. */
    int bluetoothState;
    private final BroadcastReceiver callReceiver = new OutgoingCallReceiver(this);
    private final BroadcastReceiver bluetoothReceiver = new OutgoingBluetoothReceiver(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.video_outgoing);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
                | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        number = getIntent().getStringExtra("number");
        String name = ContactHelper.getContactName(this, number);
        ((TextView) findViewById(R.id.video_caller_name)).setText(name == null ? number : name);
        previewSurface = (SurfaceView) findViewById(R.id.video_caller_preview);
        previewSurface.getHolder().addCallback(new OutgoingPreviewCallback(this));
        findViewById(R.id.video_caller_end).setOnClickListener(this);

        LocalBroadcastManager.getInstance(this).registerReceiver(callReceiver,
                new IntentFilter("com.elvalio.dialer.broadcastfromdialer"));
        IntentFilter filter = new IntentFilter(BluetoothDevice.ACTION_FOUND);
        filter.addAction(BluetoothDevice.ACTION_ACL_CONNECTED);
        filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
        filter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECT_REQUESTED);
        filter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED);
        registerReceiver(bluetoothReceiver, filter);
    }

    @Override
    protected void onResume() {
        super.onResume();
        ActivityTracker.onActivityResumed();
    }

    @Override
    protected void onPause() {
        ActivityTracker.onActivityPaused();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(callReceiver);
        unregisterReceiver(bluetoothReceiver);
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

    final void sendDialerAction(String key, String value) {
        Intent intent = new Intent("com.elvalio.itelmobiledialer.dialerguiintent");
        intent.putExtra(key, value);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }
}
