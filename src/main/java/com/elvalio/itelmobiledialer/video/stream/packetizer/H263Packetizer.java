package com.elvalio.itelmobiledialer.video.stream.packetizer;

import android.util.Log;

import com.elvalio.itelmobiledialer.util.ActivityTracker;
import com.elvalio.itelmobiledialer.video.encoding.EncodedFrame;

import java.io.IOException;
import java.net.SocketException;
import java.util.concurrent.BlockingQueue;

/**
 * Turns encoded H.263 pictures from the queue into RTP packets with the 2-byte H.263+ payload
 * header (RFC 4629): the first packet of a picture has the P bit set and leaves out the two zero
 * bytes its start code begins with; the last one carries the marker.
 */
public final class H263Packetizer extends VideoPacketizer {
    private final int maxPayloadSize;

    public H263Packetizer(BlockingQueue<EncodedFrame> frameQueue) throws SocketException {
        super(frameQueue);
        maxPayloadSize = maxPacketSize - headerSize - 2;
    }

    @Override
    public final void run() {
        startTime = System.currentTimeMillis();
        ActivityTracker.packetizerStartTime = startTime;
        running = true;
        try {
            while (running) {
                EncodedFrame frame = frameQueue.take();
                byte[] picture = frame.data;
                if (picture == null) {
                    continue;
                }
                int offset = 0;
                boolean first = picture.length >= 2 && picture[0] == 0 && picture[1] == 0;
                if (first) {
                    offset = 2;
                }
                rtpSocket.setTimestamp((frame.timestamp - startTime) * 90L);
                try {
                    while (offset < picture.length) {
                        int length = Math.min(maxPayloadSize, picture.length - offset);
                        packetBuffer[headerSize] = (byte) (first ? 0x04 : 0);
                        packetBuffer[headerSize + 1] = 0;
                        System.arraycopy(picture, offset, packetBuffer, headerSize + 2, length);
                        offset += length;
                        if (offset >= picture.length && frame.marked) {
                            rtpSocket.setMarker();
                        }
                        rtpSocket.writeSequenceNumber();
                        rtpSocket.sendPacket(headerSize + 2 + length);
                        first = false;
                    }
                } catch (IOException | RuntimeException e) {
                    Log.e("H263Packetizer", "Dropping frame that could not be sent", e);
                }
            }
        } catch (Exception e) {
            Log.w("H263Packetizer", "stopped", e);
        }
    }
}
