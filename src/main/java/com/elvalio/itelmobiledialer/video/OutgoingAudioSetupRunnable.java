/*
 * Deferred step for the outgoing-call screen, posted by OutgoingBluetoothReceiver 200 ms after
 * ACL_CONNECTED. It stores a freshly fetched AudioManager on the activity and then applies the
 * A2DP setup. Both branches do the same thing.
 */
package com.elvalio.itelmobiledialer.video;

import android.content.Context;
import android.media.AudioManager;
import android.util.Log;

/**
 * Runs 200 ms after ACL_CONNECTED. It sets MODE_NORMAL and marks the route as 1, unless A2DP is
 * off and the SCO route (2) is already in use.
 */
final class OutgoingAudioSetupRunnable implements Runnable {
    final OutgoingBluetoothReceiver receiver;

    OutgoingAudioSetupRunnable(OutgoingBluetoothReceiver receiver) {
        this.receiver = receiver;
    }

    @Override
    public final void run() {
        // Replaces the activity's audioManager, so later receiver calls use this instance.
        receiver.activity.audioManager =
                ((AudioManager) receiver.activity.getSystemService(Context.AUDIO_SERVICE));
        if (receiver.activity.audioManager.isBluetoothA2dpOn()) {
            Log.d("BluetoothTest", "OutGoingVideoCallerActivity OutGoingCall : Broadcast: BluetoothDevice.ACTION_ACL_CONNECTED: A2DP STATUS: ON: AUDIO set mode: STREAM_VOICE_CALL");
			receiver.activity.audioManager.setMode(AudioManager.MODE_NORMAL);
            receiver.activity
                    .bluetoothState = 1;
        } else if (receiver.activity.bluetoothState != 2) {
            Log.d("BluetoothTest", "OutGoingVideoCallerActivity OutGoingCall : Broadcast: BluetoothDevice.ACTION_ACL_CONNECTED: A2DP STATUS: ON: AUDIO set mode: STREAM_VOICE_CALL");
			receiver.activity.audioManager.setMode(AudioManager.MODE_NORMAL);
            receiver.activity
                    .bluetoothState = 1;
        }
    }
}
