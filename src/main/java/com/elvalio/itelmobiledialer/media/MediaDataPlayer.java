/*
 * Plays received call audio on its own urgent-audio thread. run() keeps taking JitterPackets from
 * a PriorityPacketQueue that MediaReceiver fills through enqueue, and cuts each payload into
 * codec-sized chunks. decodeFrame decodes each chunk into frameBuffer, applies gain, writes it to
 * an 8 kHz mono 16-bit voice-call AudioTrack and passes the written samples to the WebRTC echo
 * canceller. getInstance returns the existing player while its thread is alive and otherwise
 * builds one, whose constructor starts the thread. startPlayback, pausePlayback, restartPlayback
 * and shutdown control the track and queue from other threads, and playLocalRbt writes looped
 * samples from an asset through the same buffer and track.
 */
package com.elvalio.itelmobiledialer.media;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.AssetManager;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.os.Build;
import android.util.Log;

import com.elvalio.itelmobiledialer.signalling.SipProvider;
import com.elvalio.itelmobiledialer.signalling.session.RtpSession;
import com.elvalio.itelmobiledialer.util.CallRingtonePlayer;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.LinkedList;

@SuppressLint("NewApi")
public class MediaDataPlayer extends Thread {

	/**
	 * Both sizes are overwritten with 5 and 20 in the constructor before the queue is built.
	 */
	private static int queueMinSize = 100;
	private static int queueMaxSize = 100;
	private final int bufferLimit = 6;

	private PriorityPacketQueue packetQueue;
	private SipProvider session;
	private AudioManager audioManager;
	private AudioTrack audioTrack;
	private int framesPerPacket;
	private WebRTCEchoCanceller echoCanceller;

	private OPUSInterface opusDecoder;
	private MuLawAudioCodec muLawCodec;
	private AudioCodec aLawCodec;
	private AudioInterface audioInterface;

	private volatile boolean running = false;
	private int underrunCount;
	private int frameIndex = 0;
	/**
	 * Holds 480 samples; decodeFrame and playLocalRbt both fill it before writing it to the track.
	 */
	private short[] frameBuffer = new short[160 * 3];

	// for debugging
	public static int clipCount;
	private float maxVolume = AudioTrack.getMaxVolume();

	byte[] inputBuffer = new byte[800];
	int inputLength = 0;
	private int pendingSamples = 0;

	private int rbtPosition = 0;
	private int rbtLength = 0;
	short[] rbtSamples;
	private int audioMode;

	private File inputDumpFile = null;
	private File outputDumpFile = null;
	private OutputStream inputDumpStream = null;
	private OutputStream outputDumpStream = null;
	byte[] frameBytes = new byte[160];

	private long lastPlayTime = 0;
	private long popStartTime = 0;

	private int jitterLength;

	private static MediaDataPlayer instance = null;

	public static MediaDataPlayer getInstance(SipProvider session) {
		if (instance == null || instance.isAlive() == false) {
			synchronized (MediaDataPlayer.class) {
				if (instance == null || instance.isAlive() == false) {
					instance = new MediaDataPlayer(session);
				}
			}
		}
		return instance;
	}

	private MediaDataPlayer(SipProvider session) {
		super("MediaDataPlayer");
		this.session = session;
		audioManager = (AudioManager) this.session.getContext().getSystemService(Context.AUDIO_SERVICE);

		framesPerPacket = SipProvider.getStunInfo().OUTGOING_FRAME_PER_PACKET;
		echoCanceller = WebRTCEchoCanceller.getInstance(audioManager);

		audioInterface = AudioInterface.getInstance();
		opusDecoder = new OPUSInterface();
		muLawCodec = MuLawAudioCodec.getInstance();
		aLawCodec = AudioCodec.getInstance();

		audioTrack = new AudioTrack(AudioManager.STREAM_VOICE_CALL, 8000, AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT,
				2 * AudioTrack.getMinBufferSize(8000, AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT),
				AudioTrack.MODE_STREAM);

		audioTrack.setStereoVolume(maxVolume, maxVolume);

		jitterLength = SipProvider.getStunInfo().jitterBufferLength;

		queueMinSize = 5;
		queueMaxSize = 20;
		packetQueue = new PriorityPacketQueue(queueMinSize, queueMaxSize, 800, jitterLength);
		softLimitMode = false;

		start();

		if (SipProvider.debugLogging)
			Log.i(getName(), "player thread started");
	}

	@Override
	public void run() {

		running = true;
		android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_URGENT_AUDIO);

		if (SipProvider.debugLogging)
			Log.i(getName(), "run() player thread started");

		while (running) {
			popStartTime = System.currentTimeMillis();

			if (SipProvider.debugLogging)
				Log.w(getName(), "Queue size : " + packetQueue.getSize());
			JitterPacket jitterPacket = null;
			try {
				// A null packet, or an exception from dequeue, makes the loop try again at once.
				jitterPacket = packetQueue.dequeue();
			} catch (Exception e1) {
				e1.printStackTrace();
			}

			if (SipProvider.debugLogging)
				Log.w(getName(), "Data Popping time : " + (System.currentTimeMillis() - popStartTime));

			if (jitterPacket == null) {

				if (SipProvider.debugLogging)
					Log.w(getName(), "No data to play. continuing..");
				continue;
			}

			int seq = jitterPacket.getSequenceNumber();
			// curOffset indexes the raw buffer, while offset and endOffset track progress from
			// payloadOffset up to payloadLength, so the bytes decoded number payloadLength minus
			// payloadOffset.
			int curOffset = jitterPacket.getHeaderOffset() + jitterPacket.getPayloadOffset();
			int offset = jitterPacket.getPayloadOffset();
			int endOffset = jitterPacket.getPayloadLength();
			int codecType = jitterPacket.getCodecType();
			if (SipProvider.debugLogging)
				Log.i(getName(), "popping sequence to play : " + seq);

			// Codec 120 goes to decodeFrame as a single block; every other codec is cut into fixed
			// chunks below.
			if (codecType != 120) {
				underrunCount = 0;
				RtpSession.sentCount += (endOffset - offset);

				while (true) {
					// Chunks are 80 bytes unless the codec is 18, then 10 bytes, then 2, and
					// underrunCount counts the smaller chunks in this packet. Example: 170 bytes
					// of codec 0 give two 80-byte chunks and one 10-byte chunk, leaving nothing.
					if (offset + 79 < endOffset && codecType != 18) {
						decodeFrame(jitterPacket.getData(), curOffset, 80, codecType);
						curOffset += 80;
						offset += 80;
					} else if (offset + 9 < endOffset) {
						decodeFrame(jitterPacket.getData(), curOffset, 10, codecType);
						curOffset += 10;
						offset += 10;
						++underrunCount;
					} else if (offset + 1 < endOffset) {
						decodeFrame(jitterPacket.getData(), curOffset, 2, codecType);
						curOffset += 2;
						offset += 2;
						++underrunCount;
					} else {
						break;
					}
				}
			} else {
				int length = endOffset - offset;
				try {

					RtpSession.sentCount += length;

					if (length > 0) {
						decodeFrame(jitterPacket.getData(), curOffset, length, codecType);
					}

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			lastPlayTime = System.currentTimeMillis();
			if (SipProvider.debugLogging)
				Log.v(getName(), "Playing time: " + (lastPlayTime - popStartTime));
		}
		Log.e(getName(), "OUT OF WHILE");

	}

	/**
	 * Decodes one chunk into frameBuffer, scales it and writes it to the track; dataLen is the
	 * sample count the Opus decoder returns, or 80 for every other codec.
	 */
	private void decodeFrame(byte[] buf, int offset, int length, int codecType) {
		Log.i(getName(), "Codec Type: " + codecType + " length: " + length);
		System.out.println(getName() + "Codec Type: " + codecType + " length: " + length);
		inputLength = length;
		// The copy into inputBuffer happens only when the chunk fits both buffers; decoding below
		// reads buf directly.
		if (inputLength <= inputBuffer.length && (inputLength + offset) <= buf.length) {
			System.arraycopy(buf, offset, inputBuffer, 0, inputLength);
		}

		// While the ringtone player is ringing, incoming audio is dropped before any decoding.
		if (CallRingtonePlayer.ringing)
			return;
		try {
			MediaReceiver.incrementCount();

			int dataLen = 0;

			if (codecType == 120) {
				dataLen = opusDecoder.decodeFrame(buf, offset, length, frameBuffer);
			} else
			{
				// Codec 8 uses AudioCodec and 0 uses MuLawAudioCodec. Codec 18, or any other
				// 10-byte chunk, uses audioInterface, and 9818 and 9018 reuse the AudioCodec and
				// MuLawAudioCodec calls.
				if (codecType == 18) {
					audioInterface.decode(buf, offset, length, frameBuffer, frameIndex);
				} else if (codecType == 8) {
					AudioCodec.decode(buf, offset, length, frameBuffer);
				} else if (codecType == 0) {
					MuLawAudioCodec.bytesToShorts(buf, offset, length, frameBuffer);
				} else if (length == 10) {
					audioInterface.decode(buf, offset, length, frameBuffer, frameIndex);
				} else if (codecType == 9818) {
					AudioCodec.decode(buf, offset, length, frameBuffer);
				} else if (codecType == 9018) {
					MuLawAudioCodec.bytesToShorts(buf, offset, length, frameBuffer);
				}
				// frameIndex is set back to 0 at the end of every call, in playLocalRbt and in
				// startPlayback, so audioInterface.decode is given 0.
				++frameIndex;
				dataLen = 80;
			}

			System.out.println("Dana Voice gain value: " + SipProvider.activeCount);

			// Without soft limiting, gain applies only when orgVoiceGain exceeds 1. Example:
			// orgVoiceGain 2 and activeCount 1 give a gain of 3, and soft limiting would halve it
			// to 1.5.
			if (softLimitMode == false) {
				if (SipProvider.getStunInfo().orgVoiceGain > 1) {
					amplifyWithClip(frameBuffer, dataLen, SipProvider.getStunInfo().orgVoiceGain + SipProvider.activeCount);
				}
			} else { // SoftLimitation
				amplifyWithClip(frameBuffer, dataLen, (SipProvider.getStunInfo().orgVoiceGain + SipProvider.activeCount) * 0.5);
			}

				// Samples are written only while the track is playing, under the same lock
				// playLocalRbt takes. The echo canceller receives the count of 80-sample blocks,
				// so 160 Opus samples give 2.
				if(audioTrack.getPlayState() == AudioTrack.PLAYSTATE_PLAYING) {
					synchronized (audioTrack) {
						audioTrack.write(frameBuffer, 0, dataLen);
					}
					echoCanceller.feedPlayerDataPJ(frameBuffer, dataLen / 80);
				}

			if (SipProvider.capturing) {
				// Captured audio is stored in 80-sample blocks; a trailing part shorter than 80
				// samples is not recorded.
				for (int i = 0; i <= dataLen - 80; i += 80) {
					short[] block = new short[80];
					System.arraycopy(frameBuffer, i, block, 0, 80);
					recordedBlocks.add(block);
				}
			}

			// A track that is not playing is started here, so the frame that found it stopped was
			// not written.
			if(audioTrack.getPlayState() != AudioTrack.PLAYSTATE_PLAYING){
			audioTrack.play();
			}
			
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		frameIndex = 0;
	}

	/**
	 * Reads the rbt.raw asset as little-endian 16-bit samples and sets rbtLength to the sample
	 * count, returning null on an IOException. The size comes from available(), and an odd
	 * trailing byte is ignored.
	 */
	private short[] loadRbtSamples() {
		try {
			AssetManager assetManager = session.getContext().getAssets();
			InputStream inputStream = assetManager.open("rbt.raw");
			int size = inputStream.available();
			byte[] pcmData = new byte[size];
			inputStream.read(pcmData);
			rbtLength = pcmData.length / 2;
			short[] samples = new short[rbtLength];
			ByteBuffer.wrap(pcmData).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer().get(samples);
			return samples;
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}

	public final void playLocalRbt() {

		
		try {
if(rbtSamples == null)
	return;
			Log.i(getName(), "play local rbt");

			// A block is copied only when 480 samples fit before the end; otherwise frameBuffer
			// keeps its previous contents. Example with rbtLength 1000: positions 0 and 480 copy,
			// 960 does not, and the position then wraps to 0.
			if ((rbtPosition + frameBuffer.length) < rbtLength) {
				System.arraycopy(rbtSamples, rbtPosition, frameBuffer, 0, frameBuffer.length);
			}

			rbtPosition = rbtPosition < rbtLength - frameBuffer.length ? rbtPosition + frameBuffer.length : 0;

			synchronized (audioTrack) {
				audioTrack.write(frameBuffer, 0, frameBuffer.length);
			}
			frameIndex = 0;

			if(audioTrack.getPlayState() != AudioTrack.PLAYSTATE_PLAYING){
				audioTrack.play();
			}
			
			Log.i(getName(), "Local RBT Played");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Recreates the track if shutdown released it or it failed to initialize, then discards queued
	 * output and starts playback. It also reloads the ringback samples and records the current
	 * audio mode for pausePlayback and shutdown to restore.
	 */
	public final void startPlayback() {
		frameIndex = 0;
		
		if (audioTrack == null || audioTrack.getState() == AudioTrack.STATE_UNINITIALIZED) {
			
			audioTrack = new AudioTrack(AudioManager.STREAM_VOICE_CALL, 8000,
					AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT,
					2 * AudioTrack.getMinBufferSize(8000, AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT),
					AudioTrack.MODE_STREAM);

		}
		if(audioTrack != null){
		audioTrack.flush();
		audioTrack.play();
		rbtSamples = loadRbtSamples();

		audioMode = audioManager.getMode();
		Log.i(getName(), "Robin testing here first " + audioMode);
		if (!CallRingtonePlayer.ringing) {
			int sdkVersion = Build.VERSION.SDK_INT;
		}

		}
	}

	/**
	 * Pauses the track and restores the audio mode captured by startPlayback; the packet queue is
	 * reset even when there is no usable track.
	 */
	public final void pausePlayback() {
		try {
			if ((audioTrack != null) && (audioTrack.getState() == AudioTrack.STATE_INITIALIZED)) {
				
				
				audioTrack.pause();
				audioManager.setMode(audioMode);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		packetQueue.reset();
	}

	public final void restartPlayback() {
		if (audioTrack != null) {
			audioTrack.stop();
			audioTrack.flush();
			audioTrack.play();
			
		}
		packetQueue.reset();
	}

	/**
	 * Clears running and interrupts the thread, then join waits for run() to exit before the track
	 * is released and set to null. Any exception in these steps is ignored, and the Opus decoder
	 * is released last.
	 */
	public final void shutdown() {
		try {
			running = false;
			interrupt();
			join();
			if (audioTrack != null) {
				audioTrack.stop();
				audioTrack.release();
				audioTrack = null;
				audioManager.setMode(this.audioMode);
				Log.i(getName(), "Robin testing here " + audioMode);
			}
			synchronized (packetQueue) {
				packetQueue.notify();
			}
		} catch (Exception e) {
		}

		opusDecoder.release();
	}

	/**
	 * Each sample is compared with the limit divided by gain before multiplying, so a product out
	 * of range becomes the short limit and increments clipCount. Example with gain 2: 20000
	 * exceeds 16383.5 and becomes 32767, while 1000 becomes 2000.
	 */
	public static void amplifyWithClip(short[] samples, int size, double gain) {
		final double maxSample = 32767;
		final double minSample = -32768;
		final double MAX_TO_AVOID_CLIPPING = maxSample / gain;
		final double MIN_TO_AVOID_CLIPPING = minSample / gain;
		for (int i = 0, k = 0; i < size; i++) {
			double sample = samples[i + k];
			if (sample > MAX_TO_AVOID_CLIPPING) {
				clipCount++;
				samples[i + k] = (short) (maxSample);
			} else if (sample < MIN_TO_AVOID_CLIPPING) {
				clipCount++;
				samples[i + k] = (short) (minSample);
			} else {
				sample *= gain;
				samples[i + k] = (short) (sample);
			}
		}
	}

	boolean softLimitMode;

	public final void resetQueue() {
		this.packetQueue.reset();
	}

	public final boolean isNewSequence(int seqToCheck) {
		return this.packetQueue.isUniqueSequence(seqToCheck);
	}

	public final void enqueue(JitterPacket packet) throws Exception {
		this.packetQueue.enqueue(packet);
	}

	// debugging
	public static boolean isRecordingEnabled() {
		switch (Build.VERSION.SDK_INT) {
		case 8:
		case 10:
			return false;
		default:
			return false;
		}
	}

	/**
	 * Filled by decodeFrame while SipProvider.capturing is set, one 80-sample block per entry.
	 */
	public static LinkedList<short[]> recordedBlocks = new LinkedList<short[]>();

}
