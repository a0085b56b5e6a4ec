/*
 * Manages microphone capture for calls through an AudioRecord at 8 kHz mono 16-bit, using the
 * VOICE_COMMUNICATION source on API 11 and above. The platform AcousticEchoCanceler is attached
 * when the device has one. The constructor builds the recorder once, initializeRecorder rebuilds
 * it when needed and starts capture, resumeRecording restarts an existing one, and releaseRecorder
 * frees both. readSamples passes captured audio through the WebRTCEchoCanceller from getInstance,
 * the same call MediaDataPlayer uses to feed played audio.
 */
package com.elvalio.itelmobiledialer.media;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.media.audiofx.AcousticEchoCanceler;
import android.os.Build;

import com.elvalio.itelmobiledialer.signalling.SipProvider;
import com.elvalio.itelmobiledialer.util.FileLogger;

public class MediaDataRecorder {
	private AudioRecord audioRecord;
	WebRTCEchoCanceller echoCanceller;
	private static MediaDataRecorder instance = null;
	private AcousticEchoCanceler aec;

	/**
	 * The first call creates the only recorder; later calls return it whatever session they pass.
	 */
	public static MediaDataRecorder getInstance(SipProvider session) {
		if (instance == null) {
			synchronized (MediaDataRecorder.class) {
				if (instance == null) {
					instance = new MediaDataRecorder(session);
				}
			}
		}
		return instance;
	}

	private MediaDataRecorder(SipProvider session) {
		AudioManager audioManager = (AudioManager) session.getContext().getSystemService(Context.AUDIO_SERVICE);
		echoCanceller = WebRTCEchoCanceller.getInstance(audioManager);
		try {
			int audioMode = Build.VERSION.SDK_INT >= 11 ? MediaRecorder.AudioSource.VOICE_COMMUNICATION : MediaRecorder.AudioSource.MIC;
			int bufferSize = AudioRecord.getMinBufferSize(8000, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);

			// Eight times the platform minimum, but never below 1600 bytes, which is 100 ms of 8
			// kHz 16-bit mono audio.
			bufferSize *= 8;

			if (bufferSize < 1600) {
				bufferSize = 1600;
			}
			if (audioRecord == null || audioRecord.getState() == AudioRecord.STATE_UNINITIALIZED) {
				audioRecord = new AudioRecord(audioMode, 8000, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, bufferSize);
			}
			// If the first AudioRecord failed to initialize, it is released and one more attempt
			// uses double the buffer.
			if (audioRecord == null || audioRecord.getState() == AudioRecord.STATE_UNINITIALIZED) {
				if (audioRecord != null) {
					audioRecord.release();
				}
				audioRecord = new AudioRecord(audioMode, 8000, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, bufferSize * 2);
			}
			audioSessionId = audioRecord.getAudioSessionId();

			// The platform echo canceller needs API 16; when it is unavailable, only a log line
			// with the device details is written.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {

				if (AcousticEchoCanceler.isAvailable()) {

					aec = AcousticEchoCanceler.create(audioRecord.getAudioSessionId());

					if (aec != null && !aec.getEnabled()) {

						aec.setEnabled(true);
					}
				} else {

					FileLogger.error("MediaDataRecord", "AcousticEchoCanceler or AEC is not available for Manufacturer: " + android.os.Build.MANUFACTURER
							+ " Model: " + android.os.Build.MODEL + " Device: " + android.os.Build.DEVICE);
				}
			}

			FileLogger.info("MediaDataRecord", "Recorder initialized");
		} catch (Exception e) {

			// A failure is only printed; readSamples then returns 0 while the recorder is null or
			// uninitialized.
			e.printStackTrace();
		}
	}

	/**
	 * Only when the recorder is missing or uninitialized, as after releaseRecorder, does this
	 * repeat the constructor's sizing and echo-canceller steps. It then starts capture in every
	 * case, and failures are printed, not thrown.
	 */
	public final void initializeRecorder() {
		try {
			if (audioRecord == null || audioRecord.getState() == AudioRecord.STATE_UNINITIALIZED) {
				int audioMode = Build.VERSION.SDK_INT >= 11 ? MediaRecorder.AudioSource.VOICE_COMMUNICATION : MediaRecorder.AudioSource.MIC;
				int bufferSize = AudioRecord.getMinBufferSize(8000, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
				bufferSize *= 8;
				if (bufferSize < 1600) {
					bufferSize = 1600;
				}
				if (audioRecord == null || audioRecord.getState() == AudioRecord.STATE_UNINITIALIZED) {
					if (audioRecord != null) {
						audioRecord.release();
					}
					audioRecord = new AudioRecord(audioMode, 8000, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, bufferSize);
				}
				if (audioRecord == null || audioRecord.getState() == AudioRecord.STATE_UNINITIALIZED) {
					if (audioRecord != null) {
						audioRecord.release();
					}
					audioRecord = new AudioRecord(audioMode, 8000, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, bufferSize * 2);
				}
				audioSessionId = audioRecord.getAudioSessionId();

				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {

					if (AcousticEchoCanceler.isAvailable()) {

						aec = AcousticEchoCanceler.create(audioRecord.getAudioSessionId());

						if (aec != null && !aec.getEnabled()) {

							aec.setEnabled(true);
						}
					} else {

						FileLogger.error("MediaDataRecord",
								"AcousticEchoCanceler or AEC is not available for Manufacturer: " + android.os.Build.MANUFACTURER + " Model: "
										+ android.os.Build.MODEL + " Device: " + android.os.Build.DEVICE);
					}
				}

				FileLogger.info("MediaDataRecord", "initializeRecorder: Recorder initialized ");
			}
			audioRecord.startRecording();
			FileLogger.info("MediaDataRecord", "initializeRecorder: Recorder started ");
		} catch (Exception e) {

			e.printStackTrace();
		}
	}

	/**
	 * Reads up to frames samples into buffer, then hands frames/80 blocks to the echo canceller,
	 * so 160 samples make 2 blocks. The result is what AudioRecord.read returned, or 0 without a
	 * recorder.
	 */
	public final int readSamples(short[] buffer, int frames) {
		if (audioRecord != null && audioRecord.getState() != AudioRecord.STATE_UNINITIALIZED) {
			int frameCount = audioRecord.read(buffer, 0, frames);
			echoCanceller.cancelEchoDataPJ(buffer, frames / 80);
			return frameCount;
		}
		return 0;
	}

	/**
	 * Restarts capture on an existing initialized recorder without rebuilding it.
	 */
	public final void resumeRecording() {
		if (audioRecord != null && audioRecord.getState() == AudioRecord.STATE_INITIALIZED) {
			audioRecord.startRecording();
			FileLogger.info("MediaDataRecord", "startRecorder: Recorder started ");
		}
	}

	/**
	 * Stops capture if initialized, releases and nulls the recorder, then releases the echo
	 * canceller, so the next start must go through initializeRecorder.
	 */
	public final void releaseRecorder() {
		try {
			if (audioRecord != null) {
				if (audioRecord.getState() == AudioRecord.STATE_INITIALIZED) {
					audioRecord.stop();
				}
				audioRecord.release();
				audioRecord = null;
			}
			FileLogger.info("MediaDataRecord", "releaseRecorder: Recorder released ");
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
				if (aec != null) {
					aec.release();
					aec = null;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Holds -1 until an AudioRecord is created, then that recorder's session id.
	 */
	public static int audioSessionId = -1;
}
