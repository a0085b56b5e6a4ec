package com.elvalio.itelmobiledialer.media;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.util.Log;

import com.elvalio.itelmobiledialer.signalling.SipProvider;
import com.elvalio.itelmobiledialer.signalling.session.RtpSession;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.util.Random;

/**
 * The sending half of a call's media: records the microphone at 8 kHz, encodes 10 ms frames as
 * G.711 (PCMA for payload 8 and 9818, PCMU otherwise), packs OUTGOING_FRAME_PER_PACKET frames
 * into one RTP packet (12-byte header) and sends it from the session's RTP socket to the remote
 * RTP address. While muted, silence is sent so the remote side keeps its timing.
 */
public final class MediaState extends Thread {
    /** Set by the in-call mute control; applies to every call. */
    public static volatile boolean muted;
    private final SipProvider provider;
    private final RtpSession rtpSession;
    private volatile boolean running;
    private AudioRecord recorder;

    public MediaState(SipProvider provider, RtpSession rtpSession) {
        super("MediaSender");
        this.provider = provider;
        this.rtpSession = rtpSession;
    }

    @Override
    public synchronized void start() {
        if (!running && !isAlive()) {
            running = true;
            super.start();
        }
    }

    @Override
    public void run() {
        // G.711 takes 80 bytes a frame: two frames a packet keep it within the receivers' 200-byte
        // payload (MediaReceiver drops longer packets as dummies)
        int frames = Math.max(1, Math.min(2, SipProvider.getStunInfo().OUTGOING_FRAME_PER_PACKET));
        long started = System.currentTimeMillis();
        long sent = 0;
        short[] pcm = new short[80 * frames];
        short[] chunk = new short[80];
        byte[] packet = new byte[12 + 80 * frames];
        int sequence = new Random().nextInt(0x7FFF);
        long timestamp = new Random().nextInt(0x7FFFFFFF);
        int ssrc = new Random().nextInt();
        try {
            int min = AudioRecord.getMinBufferSize(8000, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
            recorder = new AudioRecord(MediaRecorder.AudioSource.VOICE_COMMUNICATION, 8000,
                    AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, Math.max(min, pcm.length * 4));
            recorder.startRecording();
        } catch (Exception e) {
            Log.w("MediaState", "no microphone, sending silence", e);
            recorder = null;
        }
        while (running) {
            int read = 0;
            if (recorder != null) {
                read = recorder.read(pcm, 0, pcm.length);
            }
            if (read <= 0) {
                try {
                    Thread.sleep(10L * frames);
                } catch (InterruptedException e) {
                    break;
                }
                java.util.Arrays.fill(pcm, (short) 0);
            }
            if (muted) {
                java.util.Arrays.fill(pcm, (short) 0);
            }
            int payloadType = rtpSession.payloadType;
            boolean alaw = payloadType == 8 || payloadType == 9818;
            packet[0] = (byte) 0x80;
            packet[1] = (byte) ((alaw ? 8 : 0) & 0x7F);
            packet[2] = (byte) (sequence >> 8);
            packet[3] = (byte) sequence;
            packet[4] = (byte) (timestamp >> 24);
            packet[5] = (byte) (timestamp >> 16);
            packet[6] = (byte) (timestamp >> 8);
            packet[7] = (byte) timestamp;
            packet[8] = (byte) (ssrc >> 24);
            packet[9] = (byte) (ssrc >> 16);
            packet[10] = (byte) (ssrc >> 8);
            packet[11] = (byte) ssrc;
            for (int f = 0; f < frames; f++) {
                System.arraycopy(pcm, f * 80, chunk, 0, 80);
                if (alaw) {
                    G711Codec.encodeAlaw(chunk, 12 + f * 80, packet);
                } else {
                    G711Codec.encodeMulaw(chunk, 12 + f * 80, packet);
                }
            }
            sequence = (sequence + 1) & 0xFFFF;
            timestamp += 80L * frames;
            // one packet per 10 ms a frame, however fast the microphone hands its samples over
            long wait = started + ++sent * 10L * frames - System.currentTimeMillis();
            if (wait > 0) {
                try {
                    Thread.sleep(wait);
                } catch (InterruptedException e) {
                    break;
                }
            }
            DatagramSocket socket = rtpSession.socket;
            InetSocketAddress remote = rtpSession.remoteRtpAddress;
            // a held call (the call screen's hold toggle) sends nothing
            if (socket == null || socket.isClosed() || remote == null || remote.getPort() == 0 || provider.paused) {
                continue;
            }
            try {
                socket.send(new DatagramPacket(packet, packet.length, remote));
                RtpSession.sentCount++;
            } catch (Exception e) {
                Log.w("MediaState", "send", e);
            }
        }
    }

    /** Ends the send loop after the current packet. */
    public final void stopRunning() {
        running = false;
        interrupt();
    }

    /** Frees the microphone. */
    public final void release() {
        AudioRecord r = recorder;
        recorder = null;
        if (r != null) {
            try {
                r.stop();
            } catch (Exception e) {
                Log.w("MediaState", "stop", e);
            }
            r.release();
        }
    }
}
