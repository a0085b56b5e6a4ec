/*
 * Singleton wrapper around a native WebRTC echo canceller, which loads library `webrtc_aec` when
 * the class is initialised. The first `getInstance` call creates the object and initialises the
 * native side once at 8000 Hz. It passes an echo delay chosen by SDK level and the voice-call
 * stream's maximum volume. Callers then use the public PJ methods: feed playback samples, cancel
 * echo on microphone samples, or reset.
 */
package com.elvalio.itelmobiledialer.media;

import android.media.AudioManager;
import android.os.Build;
import android.util.Log;

public class WebRTCEchoCanceller {
	// Singleton preparation
	private static WebRTCEchoCanceller _singletonObject = null;

	private WebRTCEchoCanceller() {}

	private native void initializeAEC(int sampleRate, int audioDelayMilli);
	private native int initializeAECPJ(int sampleRate, int audioDelayMilli, int maxVolScale);

	private native void feedPlayerData(short input[], int length);
	public native int feedPlayerDataPJ(short input[], int length);

	private native void cancelEcho(short mic[], short echoed[], int length);
	public native int cancelEchoPJ(short mic[], short echoed[], int length);
	public native int cancelEchoDataPJ(short mic[], int length);

    public native int resetEchoCancellerPJ();

	public static synchronized WebRTCEchoCanceller getInstance(AudioManager aManager) {
		Log.d("debug", "::WebRTCEchoCanceller getInstance");
		if (_singletonObject == null) {

			_singletonObject = new WebRTCEchoCanceller();

			int echoDelay = 220;
			// SDK levels above 21 assume a 110 ms echo delay instead of 220 ms.
			if (Build.VERSION.SDK_INT > 21) {
				echoDelay = 110;
			}

			// Later calls skip this step, so any `AudioManager` passed after the first call is
			// ignored.
			_singletonObject.initializeAECPJ(8000, echoDelay, aManager.getStreamMaxVolume(AudioManager.STREAM_VOICE_CALL));
		}

		return _singletonObject;
	}

	static {
		System.loadLibrary("webrtc_aec");
	}
}
