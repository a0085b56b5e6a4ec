/*
 * Picks a Bluetooth audio route for the call screen it was built with and records the choice in
 * activity.audioRouteStatus, driven by Bluetooth broadcasts. A device-found broadcast acts at
 * once. If media-profile (A2DP) audio is on, the call stays in MODE_NORMAL with status 1.
 * Otherwise SCO is started in MODE_IN_COMMUNICATION with status 2. A connect broadcast hands the
 * decision to BluetoothAudioRunnable about 200 ms later, and a disconnect broadcast reads the
 * recorded status to undo the route. The static DialerService.bluetoothScoStarted flag is shared
 * with CallStatusReceiver, so SCO starts and stops here must keep it in step.
 */
package com.elvalio.itelmobiledialer.dialer;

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

/**
 * A custom {@link android.content.BroadcastReceiver} that switches the audio mode between A2DP, SCO and normal
 * when it receives {@link BluetoothDevice#ACTION_FOUND}, {@link BluetoothDevice#ACTION_ACL_DISCONNECTED} or {@link BluetoothDevice#ACTION_ACL_CONNECTED}.
 */
final class BluetoothAudioReceiver extends BroadcastReceiver {

    /**
     * The call screen whose audioManager, isIncoming and audioRouteStatus fields this receiver
     * reads and writes; BluetoothAudioRunnable reaches the activity through this field as well.
     */
    final CallFrameGUIActivity activity;

    BluetoothAudioReceiver(CallFrameGUIActivity callFrameGUIActivity) {
        this.activity = callFrameGUIActivity;
    }

    /**
     * Dispatches on the intent action: only ACTION_FOUND, ACTION_ACL_CONNECTED and
     * ACTION_ACL_DISCONNECTED change any state, while discovery-finished and disconnect-requested
     * fall through with no effect.
     */
    @Override
    public final void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
        if (BluetoothDevice.ACTION_FOUND.equals(action)) {

            // With media-profile audio on, an outgoing call is set to MODE_NORMAL with status 1
            // unconditionally, but an incoming call only while SipProvider.callInProgress is set,
            // so an incoming call that is not yet running keeps its current mode and status.
            if (activity.audioManager.isBluetoothA2dpOn() == true) {
                if (!activity.isIncoming) {
                    Log.d("BluetoothTest", "CallFrameGUIActivity OutGoingCall : Broadcast: BluetoothDevice.ACTION_FOUND: A2DP STATUS: ON: AUDIO set mode: STREAM_VOICE_CALL");

                    activity.audioManager.setMode(AudioManager.MODE_NORMAL);
                    activity.audioRouteStatus = 1;
                } else if (SipProvider.callInProgress) {
                    Log.d("BluetoothTest", "CallFrameGUIActivity Incoming Call voiceRunning : Broadcast: BluetoothDevice.ACTION_FOUND: A2DP STATUS: ON: AUDIO set mode: STREAM_VOICE_CALL");

                    boolean conn = activity.answered;
                    activity.audioManager.setMode(AudioManager.MODE_NORMAL);
                    activity.audioRouteStatus = 1;

                }
            } else {
                // With media-profile audio off, an incoming call gets SCO only while a call is in
                // progress, whereas an outgoing call gets it regardless of callInProgress.
                if (activity.isIncoming) {
                    // SCO is started only when it is off and not already requested.
                    // DialerService.bluetoothScoStarted is shared with CallStatusReceiver and prevents a
                    // second start.
                    if (SipProvider.callInProgress && activity.audioManager.isBluetoothScoOn() == false && DialerService.bluetoothScoStarted == false) {

                        // The mode is switched to MODE_IN_COMMUNICATION before SCO is turned on
                        // and started, and status 2 is stored so a later ACL disconnect knows to
                        // stop SCO.
                        activity.audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
                        activity.audioManager.setBluetoothScoOn(true);
                        activity.audioManager.startBluetoothSco();
                        activity.audioRouteStatus = 2;
                        DialerService.bluetoothScoStarted = true;
                        Log.e("BluetoothTest", "CallFrameGUIActivity Incoming Call voiceRunning : Broadcast: BluetoothDevice.ACTION_FOUND: A2DP STATUS: OFF : AUDIO set mode: MODE_IN_COMMUNICATION");
                    }

                } else {
                    if (activity.audioManager.isBluetoothScoOn() == false && DialerService.bluetoothScoStarted == false) {
                        activity.audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
                        activity.audioManager.setBluetoothScoOn(true);
                        activity.audioManager.startBluetoothSco();
                        activity.audioRouteStatus = 2;
                        DialerService.bluetoothScoStarted = true;
                        Log.e("BluetoothTest", "CallFrameGUIActivity OutGoing Call : Broadcast: BluetoothDevice.ACTION_FOUND: A2DP STATUS: OFF: AUDIO set mode: MODE_IN_COMMUNICATION");
                    }
                }
            }

        } else if (BluetoothDevice.ACTION_ACL_CONNECTED.equals(action)) {

            // A new Handler on the main looper runs BluetoothAudioRunnable about 200 ms after the
            // link comes up, so the route is decided from the audio state at that later moment
            // rather than inside this callback.
            new Handler(Looper.getMainLooper()).postDelayed(new BluetoothAudioRunnable(this), 200);


        } else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action)) {
            //do nothing
        } else if (BluetoothDevice.ACTION_ACL_DISCONNECT_REQUESTED.equals(action)) {
            //nothing
        } else if (BluetoothDevice.ACTION_ACL_DISCONNECTED.equals(action)) {

            Log.d("BluetoothTest", "ACTION_ACL_DISCONNECTED: connectionMode: " + activity.audioRouteStatus);

            // audioRouteStatus records the route set earlier: 1 for A2DP, 2 for SCO, anything else
            // for none. Every branch ends in MODE_NORMAL with audioRouteStatus 0.
            if (activity.audioRouteStatus == 1) {
                Log.d("BluetoothTest", "CallFrameGUIActivity: Broadcast: BluetoothDevice.ACTION_ACL_DISCONNECTED: LAST STATUS: A2DP: AUDIO set mode: MODE_NORMAL");

                activity.audioManager.setMode(AudioManager.MODE_NORMAL);
                activity.audioRouteStatus = 0;

            } else if (activity.audioRouteStatus == 2) {
                // SCO is stopped only when it is reported on; bluetoothScoStarted is cleared either way.
                if (activity.audioManager.isBluetoothScoOn()) {
                    activity.audioManager.setBluetoothScoOn(false);
                    activity.audioManager.stopBluetoothSco();
                    DialerService.bluetoothScoStarted = false;
                    activity.audioManager.setMode(AudioManager.MODE_NORMAL);
                    activity.audioRouteStatus = 0;
                    Log.e("BluetoothTest", "CallFrameGUIActivity Stopping BlueToothSCO: Broadcast: BluetoothDevice.ACTION_ACL_DISCONNECTED: LAST STATUS: SCO : AUDIO set mode: MODE_NORMAL");

                } else {
                    DialerService.bluetoothScoStarted = false;
                    activity.audioManager.setMode(AudioManager.MODE_NORMAL);
                    activity.audioRouteStatus = 0;
                }
            } else {
                activity.audioManager.setMode(AudioManager.MODE_NORMAL);
                activity.audioRouteStatus = 0;
                Log.d("BluetoothTest", "CallFrameGUIActivity: Broadcast: BluetoothDevice.ACTION_ACL_DISCONNECTED: LAST STATUS: None : AUDIO set mode: MODE_NORMAL");
            }
        }
    }
}
