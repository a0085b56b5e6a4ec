/*
 * Switches call audio between normal mode, A2DP and a Bluetooth SCO link as Bluetooth broadcasts
 * arrive during an incoming video call, recording the chosen route in
 * activity.bluetoothA2dpActive: 1 after the A2DP path, 2 after starting SCO, 0 after a disconnect.
 * A found device either sets normal mode for A2DP or, while a SIP call is in progress and no SCO
 * is running, starts SCO. An ACL connect is handed to BluetoothAclConnectedTask on the main looper
 * 200 ms later. An ACL disconnect undoes whichever route the recorded state names, so that field
 * must be kept in step with what was started.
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
import com.elvalio.itelmobiledialer.signalling.SipProvider;

final class IncomingCallBluetoothReceiver extends BroadcastReceiver {

	final IncomingVideoCallAcitivity activity;

	IncomingCallBluetoothReceiver(IncomingVideoCallAcitivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		intent.getParcelableExtra("android.bluetooth.device.extra.DEVICE");

		// Any discovered device triggers routing; the device extra is not checked against
		// anything.
		if (BluetoothDevice.ACTION_FOUND.equals(action)) {
			if (activity.audioManager.isBluetoothA2dpOn()) {
				Log.d("BluetoothTest",
						"IncomingVideoCallActivity OutGoingCall : Broadcast: BluetoothDevice.ACTION_FOUND: A2DP STATUS: ON: AUDIO set mode: MODE_NORMAL");
				activity.audioManager.setMode(AudioManager.MODE_NORMAL);
				activity.bluetoothA2dpActive = 1;
			} else if (SipProvider.callInProgress && !activity.audioManager.isBluetoothScoOn()
					&& !DialerService.bluetoothScoStarted) {
				// The mode goes to MODE_IN_COMMUNICATION before SCO is started. Setting the static
				// DialerService.bluetoothScoStarted at the end blocks a second start from this
				// branch until the disconnect branch clears it.
				activity.audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
				activity.audioManager.setBluetoothScoOn(true);
				activity.audioManager.startBluetoothSco();
				activity.bluetoothA2dpActive = 2;
				DialerService.bluetoothScoStarted = true;
				Log.e("BluetoothTest",
						"IncomingVideoCallActivity Incoming Call voiceRunning : Broadcast: BluetoothDevice.ACTION_FOUND: A2DP STATUS: OFF : AUDIO set mode: MODE_IN_COMMUNICATION");
			}

		} else if (BluetoothDevice.ACTION_ACL_CONNECTED.equals(action)) {
			(new Handler(Looper.getMainLooper())).postDelayed(new BluetoothAclConnectedTask(this), 200L);
		} else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action)) {
			// ignored
		} else if (BluetoothDevice.ACTION_ACL_DISCONNECT_REQUESTED.equals(action)) {
			// ignored
		} else if (BluetoothDevice.ACTION_ACL_DISCONNECTED.equals(action)) {
			Log.d("BluetoothTest", "ACTION_ACL_DISCONNECTED: connectionMode: " + activity.bluetoothA2dpActive);
			// The disconnect handling relies on the recorded state, not on querying the current
			// route, so a stale value here picks the wrong teardown.
			if (activity.bluetoothA2dpActive == 1) {
				Log.d("BluetoothTest",
						"IncomingVideoCallActivity: Broadcast: BluetoothDevice.ACTION_ACL_DISCONNECTED: LAST STATUS: A2DP: AUDIO set mode: MODE_NORMAL");
				activity.audioManager.setMode(AudioManager.MODE_NORMAL);
				activity.bluetoothA2dpActive = 0;
			} else if (activity.bluetoothA2dpActive == 2) {
				// SCO is stopped only while SCO is still on; the shared flag is cleared either way.
				if (activity.audioManager.isBluetoothScoOn()) {
					activity.audioManager.setBluetoothScoOn(false);
					activity.audioManager.stopBluetoothSco();
					DialerService.bluetoothScoStarted = false;
					activity.audioManager.setMode(AudioManager.MODE_NORMAL);
					activity.bluetoothA2dpActive = 0;
					Log.e("BluetoothTest",
							"IncomingVideoCallActivity Stopping BlueToothSCO: Broadcast: BluetoothDevice.ACTION_ACL_DISCONNECTED: LAST STATUS: SCO : AUDIO set mode: MODE_NORMAL");
				} else {
					// The shared flag is cleared even though SCO is already off, so a later
					// ACTION_FOUND can start SCO again.
					DialerService.bluetoothScoStarted = false;
					activity.audioManager.setMode(AudioManager.MODE_NORMAL);
					activity.bluetoothA2dpActive = 0;
				}
			} else {
				// State 0, or any value other than 1 or 2, only resets the mode to normal.
				activity.audioManager.setMode(AudioManager.MODE_NORMAL);
				activity.bluetoothA2dpActive = 0;
				Log.d("BluetoothTest",
						"IncomingVideoCallActivity: Broadcast: BluetoothDevice.ACTION_ACL_DISCONNECTED: LAST STATUS: None : AUDIO set mode: MODE_NORMAL");
			}
		}
	}
}
