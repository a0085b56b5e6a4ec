/*
 * Reacts to broadcasts for the outgoing video call screen by reading the intent's extras; an
 * intent without extras is ignored. Three checks run one after another and none excludes the
 * others. "video_accept" releases the camera, opens VideoCallFrameActivity with the number and the
 * codec_type value, then finishes. "call_finish" or "stop_dialogue" finish the screen. A
 * display_status equal to the call_progressing string routes audio to A2DP or to a connected
 * headset over SCO.
 */
package com.elvalio.itelmobiledialer.video;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;

import com.elvalio.pbxdialer.R;

final class OutgoingCallReceiver extends BroadcastReceiver {

	final OutgoingVideoCallerAcitivity activity;

	OutgoingCallReceiver(OutgoingVideoCallerAcitivity videoCallerAcitivity) {
		activity = videoCallerAcitivity;
	}

	@Override
	public final void onReceive(Context context, Intent intent) {
		Bundle extras = intent.getExtras();
		if (extras != null) {
			if (extras.containsKey("video_accept")) {
				String stringExtra = extras.getString("video_accept");
				// The camera is released before the next activity starts, so this screen no longer
				// holds it while the frame activity runs.
				activity.releaseCamera();
				Intent intent2 = new Intent(activity.getApplicationContext(), VideoCallFrameActivity.class);
				intent2.putExtra("number", activity.number);
				intent2.putExtra("codec_type", stringExtra);
				activity.startActivity(intent2);

				activity.finish();
			}
			if (extras.containsKey("call_finish") || extras.containsKey("stop_dialogue")) {
				activity.finish();
			}

			String displayStatus = intent.getStringExtra("display_status");
			// The status text is compared case-insensitively against a localized string resource,
			// so it must match the text for the current locale.
			if ((displayStatus != null) && displayStatus.equalsIgnoreCase(activity.getString(R.string.call_progressing))) {
				if (activity.audioManager.isBluetoothA2dpOn()) {
					if (activity.audioManager.getMode() != AudioManager.MODE_NORMAL) {
						activity.audioManager.setMode(AudioManager.MODE_NORMAL);
					}
				} else if (OutgoingVideoCallerAcitivity.isBluetoothHeadsetConnected()) {
					// This branch uses a fresh AudioManager from the system service rather than
					// activity.audioManager. It sets normal mode, turns SCO on and starts it, then
					// ends in MODE_IN_CALL.
					AudioManager audioManager = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
					audioManager.setMode(AudioManager.MODE_NORMAL);
					audioManager.setBluetoothScoOn(true);
					audioManager.startBluetoothSco();
					audioManager.setMode(AudioManager.MODE_IN_CALL);
				}
			}
		}
	}
}
