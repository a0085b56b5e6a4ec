/*
 * Base class for packetizers. It owns an RTPSocket and aliases that socket's packet buffer as
 * packetBuffer, so subclasses write payload bytes from headerSize straight into the packet
 * sendPacket sends.
 */
package com.elvalio.itelmobiledialer.video.stream.packetizer;

import com.elvalio.itelmobiledialer.util.ActivityTracker;
import com.elvalio.itelmobiledialer.video.encoding.EncodedFrame;

import java.net.SocketException;
import java.util.concurrent.BlockingQueue;

public abstract class VideoPacketizer implements Runnable {

    protected boolean running;
    protected RTPSocket rtpSocket;
    protected BlockingQueue<EncodedFrame> frameQueue;
    protected byte[] packetBuffer;
    protected int headerSize = 12;
    protected int maxPacketSize = 1100;
    protected long startTime;
    private final String tag = "VideoPacketizer";

    public VideoPacketizer(BlockingQueue<EncodedFrame> frameQueue) throws SocketException {
        rtpSocket = new RTPSocket();
        this.frameQueue = frameQueue;
        packetBuffer = rtpSocket.getPacketBuffer();
    }

    public final void stop() {
        ActivityTracker.packetizerStartTime = startTime;
        // A run loop blocked on the queue sees this flag only after its next frame arrives.
        running = false;
        rtpSocket.close();
    }

}
