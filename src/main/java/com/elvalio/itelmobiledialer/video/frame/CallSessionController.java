package com.elvalio.itelmobiledialer.video.frame;

import android.util.Log;

import com.elvalio.itelmobiledialer.signalling.session.RtpSession;
import com.elvalio.itelmobiledialer.video.player.VideoPlayer;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.SocketTimeoutException;

/**
 * Receives the remote video RTP stream on the call's shared video socket. Each packet's header
 * fields are read into sequenceNumber, rtpTimestamp and packetLength (the marker bit is
 * isFrameEnd) before processData turns the payload into frames for the player.
 */
public abstract class CallSessionController implements Runnable {
    private static final String TAG = "CallSessionController";
    protected VideoPlayer player;
    protected int sequenceNumber;
    protected long rtpTimestamp;
    protected int packetLength;
    private boolean marker;
    private volatile boolean running;
    private Thread thread;

    /** Works on one RTP packet; its first packetLength bytes of the buffer are valid. */
    protected abstract void processData(byte[] packet);

    /** True when the current packet carries the RTP marker, the last one of its frame. */
    protected final boolean isFrameEnd() {
        return marker;
    }

    protected final void startPlayer() {
        player.prepare();
        player.start();
    }

    public final synchronized void start() {
        running = true;
        thread = new Thread(this, TAG);
        thread.start();
    }

    /** Ends the receiving loop; reason only goes to the log. */
    public final void stop(String reason) {
        Log.i(TAG, "stop: " + reason);
        running = false;
        if (thread != null) {
            thread.interrupt();
        }
    }

    @Override
    public final void run() {
        byte[] buffer = new byte[2048];
        DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
        while (running) {
            DatagramSocket socket = RtpSession.sharedSocket;
            try {
                if (socket == null || socket.isClosed()) {
                    Thread.sleep(200);
                    continue;
                }
                socket.setSoTimeout(500);
                packet.setLength(buffer.length);
                socket.receive(packet);
            } catch (SocketTimeoutException e) {
                continue;
            } catch (InterruptedException e) {
                break;
            } catch (Exception e) {
                Log.w(TAG, "receive", e);
                continue;
            }
            // Anything that is not RTP version 2 (such as the dummy packets that open the
            // channel) is skipped.
            if (packet.getLength() < 12 || (buffer[0] & 0xC0) != 0x80) {
                continue;
            }
            packetLength = packet.getLength();
            marker = (buffer[1] & 0x80) != 0;
            sequenceNumber = ((buffer[2] & 0xFF) << 8) | (buffer[3] & 0xFF);
            rtpTimestamp = ((buffer[4] & 0xFFL) << 24) | ((buffer[5] & 0xFF) << 16)
                    | ((buffer[6] & 0xFF) << 8) | (buffer[7] & 0xFF);
            try {
                processData(buffer);
            } catch (RuntimeException e) {
                Log.w(TAG, "bad packet " + sequenceNumber, e);
            }
        }
        Log.i(TAG, "receiving stopped");
    }
}
