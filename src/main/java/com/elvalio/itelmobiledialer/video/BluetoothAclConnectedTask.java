package com.elvalio.itelmobiledialer.video;

import android.util.Log;

/**
 * Runs 200 ms after an ACL connect. Both branches set mode 0, which is AudioManager.MODE_NORMAL,
 * and record state 1.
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
			receiver.activity.audioManager.setMode(0);
			receiver.activity.bluetoothA2dpActive = 1;
		} else {
			Log.d("BluetoothTest",
					"IncomingVideoCallActivity OutGoingCall : Broadcast: BluetoothDevice.ACTION_ACL_CONNECTED: A2DP STATUS: ON: AUDIO set mode: STREAM_VOICE_CALL");
			receiver.activity.audioManager.setMode(0);
			receiver.activity.bluetoothA2dpActive = 1;
		}
	}
}
