/*
 * Follows Bluetooth events during a video call and routes call audio, recording the route in the
 * activity's audioRouteState. ACTION_FOUND picks the route: normal mode if A2DP is on, otherwise a
 * one-time SCO start guarded by the static DialerService.bluetoothScoStarted. ACL_CONNECTED is
 * handed to BluetoothAudioSetupRunnable 200 ms later. ACL_DISCONNECTED undoes the recorded route.
 * OutgoingBluetoothReceiver uses the same DialerService flag, so SCO started on the outgoing
 * screen is not started again here.
 */
package com.elvalio.itelmobiledialer.video;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.elvalio.itelmobiledialer.service.DialerService;

final class VideoCallBluetoothReceiver extends BroadcastReceiver {

    final VideoCallFrameActivity activity;

    VideoCallBluetoothReceiver(VideoCallFrameActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // The device extra is read and not kept, so events from any device are handled the same
        // way.
        intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);

        // audioRouteState: 0 = none, 1 = A2DP, 2 = SCO
        if (BluetoothDevice.ACTION_FOUND.equals(action)) {
            // With A2DP active, media-style routing is used and SCO is not started.
            if (activity.audioManager.isBluetoothA2dpOn()) {
                Log.d("BluetoothTest", "VideoCallFrameGUIActivity OutGoingCall : Broadcast: BluetoothDevice.ACTION_FOUND: A2DP STATUS: ON: AUDIO set mode: STREAM_VOICE_CALL");
                activity.audioManager.setMode(AudioManager.MODE_NORMAL);
                activity.audioRouteState = 1;
            } else {

                // SCO is started only when the audio manager does not report SCO on and
                // DialerService.bluetoothScoStarted is clear. The flag is set afterwards, so a repeated
                // ACTION_FOUND does not start SCO again.
                if (activity.audioManager.isBluetoothScoOn() == true || DialerService.bluetoothScoStarted) {
                } else {
                    // The mode switch comes before SCO is enabled and started. audioRouteState 2
                    // then tells ACL_DISCONNECTED that SCO needs undoing.
                    activity.audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
                    activity.audioManager.setBluetoothScoOn(true);
                    activity.audioManager.startBluetoothSco();
                    activity.audioRouteState = 2;
                    DialerService.bluetoothScoStarted = true;
                    Log.e("BluetoothTest", "VideoCallFrameGUIActivity OutGoing Call : Broadcast: BluetoothDevice.ACTION_FOUND: A2DP STATUS: OFF: AUDIO set mode: MODE_IN_COMMUNICATION");
                }
            }
        } else if (BluetoothDevice.ACTION_ACL_CONNECTED.equals(action)) {
            // The delay lets BluetoothAudioSetupRunnable check A2DP again on the main looper 200
            // ms after the connection event.
            new Handler(Looper.getMainLooper()).postDelayed(new BluetoothAudioSetupRunnable(this), 200);

        } else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action)) {
        } else if (BluetoothDevice.ACTION_ACL_DISCONNECT_REQUESTED.equals(action)) {
        } else if (BluetoothDevice.ACTION_ACL_DISCONNECTED.equals(action)) {
            Log.d("BluetoothTest", "ACTION_ACL_DISCONNECTED: connectionMode: " + activity.audioRouteState);
            // For route 1 no SCO was started, so only normal mode and route 0 are restored.
            if (activity.audioRouteState == 1) {
                Log.d("BluetoothTest", "VideoCallFrameGUIActivity: Broadcast: BluetoothDevice.ACTION_ACL_DISCONNECTED: LAST STATUS: A2DP: AUDIO set mode: MODE_NORMAL");
                activity.audioManager.setMode(AudioManager.MODE_NORMAL);
                activity.audioRouteState = 0;
            } else if (activity.audioRouteState == 2) {
                // SCO is stopped only while SCO is still reported on. DialerService.bluetoothScoStarted
                // is cleared in both cases.
                // Otherwise only the flag, mode and route are reset.
                if (activity.audioManager.isBluetoothScoOn() == true) {
                    activity.audioManager.setBluetoothScoOn(false);
                    activity.audioManager.stopBluetoothSco();
                    DialerService.bluetoothScoStarted = false;
                    activity.audioManager.setMode(AudioManager.MODE_NORMAL);
                    activity.audioRouteState = 0;
                    Log.e("BluetoothTest", "VideoCallFrameGUIActivity Stopping BlueToothSCO: Broadcast: BluetoothDevice.ACTION_ACL_DISCONNECTED: LAST STATUS: SCO : AUDIO set mode: MODE_NORMAL");
                } else {
                    DialerService.bluetoothScoStarted = false;
                    activity.audioManager.setMode(AudioManager.MODE_NORMAL);
                    activity.audioRouteState = 0;
                }

            } else {
                // Route 0 or any unexpected value ends in the same state: normal mode and route 0.
                activity.audioManager.setMode(AudioManager.MODE_NORMAL);
                activity.audioRouteState = 0;
                Log.d("BluetoothTest", "VideoCallFrameGUIActivity: Broadcast: BluetoothDevice.ACTION_ACL_DISCONNECTED: LAST STATUS: None : AUDIO set mode: MODE_NORMAL");
            }
        }

    }
}
