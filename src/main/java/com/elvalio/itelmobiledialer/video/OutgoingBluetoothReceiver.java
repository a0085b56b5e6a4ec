/*
 * Follows Bluetooth events while an outgoing video call is being placed and routes call audio. It
 * records the route in the activity's bluetoothState. ACTION_FOUND picks the route: normal mode if
 * A2DP is on, otherwise a one-time SCO start guarded by the static
 * DialerService.bluetoothScoStarted. ACL_CONNECTED is handed to OutgoingAudioSetupRunnable after a
 * 200 ms delay. ACL_DISCONNECTED undoes whatever route bluetoothState records.
 * VideoCallBluetoothReceiver reads and writes the same DialerService flag, so an SCO start by
 * either receiver blocks a second start by the other.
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

final class OutgoingBluetoothReceiver extends BroadcastReceiver {
    final OutgoingVideoCallerAcitivity activity;

    OutgoingBluetoothReceiver(OutgoingVideoCallerAcitivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // The device extra is read and discarded, so any device's event is acted on.
        intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);

        // bluetoothState: 0 = none, 1 = A2DP, 2 = SCO
        if (BluetoothDevice.ACTION_FOUND.equals(action)) {
            // A2DP carries media audio, so normal mode is set instead of starting SCO.
            if (activity.audioManager.isBluetoothA2dpOn()) {
                Log.d("BluetoothTest",
                        "OutGoingVideoCallerActivity OutGoingCall : Broadcast: BluetoothDevice.ACTION_FOUND: A2DP STATUS: ON: AUDIO set mode: STREAM_VOICE_CALL");
                activity.audioManager.setMode(AudioManager.MODE_NORMAL);
                activity.bluetoothState = 1;
            } else {

                // SCO is started only when the audio manager does not report SCO on and
                // DialerService.bluetoothScoStarted is clear. The flag is set afterwards, so a repeated
                // ACTION_FOUND does not start SCO again.
                if (activity.audioManager.isBluetoothScoOn() == true || DialerService.bluetoothScoStarted) {
                } else {
                    // Communication mode is set before SCO is switched on and started.
                    activity.audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
                    activity.audioManager.setBluetoothScoOn(true);
                    activity.audioManager.startBluetoothSco();
                    activity.bluetoothState = 2;
                    DialerService.bluetoothScoStarted = true;
                    Log.e("BluetoothTest", "OutGoingVideoCallerActivity OutGoing Call : Broadcast: BluetoothDevice.ACTION_FOUND: A2DP STATUS: OFF: AUDIO set mode: MODE_IN_COMMUNICATION");
                }
            }
        } else if (BluetoothDevice.ACTION_ACL_CONNECTED.equals(action)) {

            // The 200 ms delay runs the setup on the main looper after the connection event, when
            // isBluetoothA2dpOn is checked again.
            new Handler(Looper.getMainLooper()).postDelayed(new com.elvalio.itelmobiledialer.video.OutgoingAudioSetupRunnable(this), 200);

        } else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action)) {
        } else if (BluetoothDevice.ACTION_ACL_DISCONNECT_REQUESTED.equals(action)) {
        } else if (BluetoothDevice.ACTION_ACL_DISCONNECTED.equals(action)) {
            Log.d("BluetoothTest", "ACTION_ACL_DISCONNECTED: connectionMode: " + activity.bluetoothState);
            // For A2DP only the mode and route are reset, because no SCO was started.
            if (activity.bluetoothState == 1) {
                Log.d("BluetoothTest", "OutGoingVideoCallerActivity: Broadcast: BluetoothDevice.ACTION_ACL_DISCONNECTED: LAST STATUS: A2DP: AUDIO set mode: MODE_NORMAL");
                activity.audioManager.setMode(AudioManager.MODE_NORMAL);
                activity.bluetoothState = 0;
            } else if (activity.bluetoothState == 2) {
                // SCO is stopped only while SCO is still reported on. DialerService.bluetoothScoStarted
                // is cleared in both cases.
                // Otherwise only the flag, mode and route are reset.
                if (activity.audioManager.isBluetoothScoOn() == true) {
                    activity.audioManager.setBluetoothScoOn(false);
                    activity.audioManager.stopBluetoothSco();
                    DialerService.bluetoothScoStarted = false;
                    activity.audioManager.setMode(AudioManager.MODE_NORMAL);
                    activity.bluetoothState = 0;
                    Log.e("BluetoothTest", "OutGoingVideoCallerActivity Stopping BlueToothSCO: Broadcast: BluetoothDevice.ACTION_ACL_DISCONNECTED: LAST STATUS: SCO : AUDIO set mode: MODE_NORMAL");
                } else {
                    DialerService.bluetoothScoStarted = false;
                    activity.audioManager.setMode(AudioManager.MODE_NORMAL);
                    activity.bluetoothState = 0;
                }

            } else {
                // Route 0, or any value other than 1 and 2, just gets normal mode and route 0.
                activity.audioManager.setMode(AudioManager.MODE_NORMAL);
                activity.bluetoothState = 0;
                Log.d("BluetoothTest", "OutGoingVideoCallerActivity: Broadcast: BluetoothDevice.ACTION_ACL_DISCONNECTED: LAST STATUS: None : AUDIO set mode: MODE_NORMAL");
            }
        }

    }
}
