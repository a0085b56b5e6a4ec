package com.elvalio.itelmobiledialer.video;

import android.media.AudioManager;
import android.util.Log;

/**
 * Runs 200 ms after an ACL connect. It sets AudioManager.MODE_NORMAL and records
 * state 1, unless A2DP is off and the SCO route (2) is already in use.
 */
final class BluetoothAclConnectedTask implements Runnable {

	final IncomingCallBluetoothReceiver receiver;

	BluetoothAclConnectedTask(IncomingCallBluetoothReceiver incomingCallBluetoothReceiver) {
		receiver = incomingCallBluetoothReceiver;
	}

	@Override
	public final void run() {
		if (receiver.activity.audioManager.isBluetoothA2dpOn()) {
			Log.d("BluetoothTest",
					"IncomingVideoCallActivity OutGoingCall : Broadcast: BluetoothDevice.ACTION_ACL_CONNECTED: A2DP STATUS: ON: AUDIO set mode: MODE_NORMAL");
			receiver.activity.audioManager.setMode(AudioManager.MODE_NORMAL);
			receiver.activity.bluetoothA2dpActive = 1;
		} else if (receiver.activity.bluetoothA2dpActive != 2) {
			Log.d("BluetoothTest",
					"IncomingVideoCallActivity OutGoingCall : Broadcast: BluetoothDevice.ACTION_ACL_CONNECTED: A2DP STATUS: ON: AUDIO set mode: STREAM_VOICE_CALL");
			receiver.activity.audioManager.setMode(AudioManager.MODE_NORMAL);
			receiver.activity.bluetoothA2dpActive = 1;
		}
	}
}
