/*
 * Makes the delayed route decision after a Bluetooth link connects, working on the
 * CallFrameGUIActivity reached through its receiver. It first refreshes the activity's
 * AudioManager. It then records status 1 when media-profile audio is on and status 2 otherwise,
 * setting MODE_NORMAL in both cases; incoming calls are handled only while
 * SipProvider.callInProgress is set. Unlike the receiver's device-found path, it never starts SCO
 * and never touches DialerService.bluetoothScoStarted.
 */
package com.elvalio.itelmobiledialer.dialer;

import android.content.Context;
import android.media.AudioManager;
import android.util.Log;

import com.elvalio.itelmobiledialer.signalling.SipProvider;

/**
 * A custom {@link Runnable} that sets the audio mode after a Bluetooth device connects. It is posted when
 * {@link android.bluetooth.BluetoothDevice#ACTION_ACL_CONNECTED} is received.
 *
 * @see BluetoothAudioReceiver
 *
 */
final class BluetoothAudioRunnable implements Runnable {

    BluetoothAudioRunnable(BluetoothAudioReceiver bluetoothAudioReceiver) {
        this.receiver = bluetoothAudioReceiver;
    }

    final BluetoothAudioReceiver receiver;

    @Override
    public final void run() {

        // The activity's audioManager field is reassigned from the system service before any
        // check, so the reads below and every later user of that field see this instance.
        receiver.activity.audioManager = (AudioManager) receiver.activity.getSystemService(Context.AUDIO_SERVICE);

        Log.d("BluetoothTest", "IsVoiceRunning: " + SipProvider.callInProgress + " IsConnected: " + receiver.activity.answered + " isA2DP:  " + receiver.activity.audioManager.isBluetoothA2dpOn());

        if (receiver.activity.audioManager.isBluetoothA2dpOn() == true) {
            //A2DP

            if (!receiver.activity.isIncoming) {

                Log.d("BluetoothTest", "CallFrameGUIActivity OutGoingCall : Broadcast: BluetoothDevice.ACTION_ACL_CONNECTED: A2DP STATUS: ON: AUDIO set mode: STREAM_VOICE_CALL");

                receiver.activity.audioManager.setMode(AudioManager.MODE_NORMAL);
                receiver.activity.audioRouteStatus = 1;
            } else if (SipProvider.callInProgress) {
                Log.d("BluetoothTest", "CallFrameGUIActivity Incoming Call voiceRunning : Broadcast: BluetoothDevice.ACTION_ACL_CONNECTED: A2DP STATUS: ON: AUDIO set mode: STREAM_VOICE_CALL");

                boolean conn = receiver.activity.answered;

                receiver.activity.audioManager.setMode(AudioManager.MODE_NORMAL);
                receiver.activity.audioRouteStatus = 1;
            }
        } else {
            //SCO
            if (!receiver.activity.isIncoming) {
                Log.d("BluetoothTest", "CallFrameGUIActivity OutGoingCall : Broadcast: BluetoothDevice.ACTION_ACL_CONNECTED: A2DP STATUS: ON: AUDIO set mode: STREAM_VOICE_CALL");
                receiver.activity.audioManager.setMode(AudioManager.MODE_NORMAL);
                receiver.activity.audioRouteStatus = 2;
            } else if (SipProvider.callInProgress) {
                Log.d("BluetoothTest", "CallFrameGUIActivity Incoming Call voiceRunning : Broadcast: BluetoothDevice.ACTION_ACL_CONNECTED: A2DP STATUS: ON: AUDIO set mode: STREAM_VOICE_CALL");
                receiver.activity.audioManager.setMode(AudioManager.MODE_NORMAL);
                receiver.activity.audioRouteStatus = 2;
            }
        }
    }
}
