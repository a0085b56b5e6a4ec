/*
 * Sends encoded H.264 frames from a blocking queue as RTP packets. For each frame, run sends
 * single-NALU frames whole. For other frames it sends the stored SPS and PPS ahead of an IDR
 * frame, then sends the frame in one packet or passes frames of maxPayloadSize bytes or more to
 * sendFragmentedNalu. packetBuffer is the RTPSocket's own buffer, so payloads are copied in after
 * the 12-byte header, and header calls must come before each sendPacket. Timestamps are
 * milliseconds since startTime times 90, a 90 kHz clock.
 */
package com.elvalio.itelmobiledialer.video.stream.packetizer;

import android.util.Log;

import com.elvalio.itelmobiledialer.util.ActivityTracker;
import com.elvalio.itelmobiledialer.video.VideoCrashNotifier;
import com.elvalio.itelmobiledialer.video.encoding.EncodedFrame;

import java.io.IOException;
import java.net.SocketException;
import java.util.concurrent.BlockingQueue;

public final class H264Packetizer extends VideoPacketizer {

    private final String tag = "H264Packetizer";
    private byte[] sps = null;
    private byte[] pps = null;
    private byte[] startCode = {0, 0, 0, 1};
    private int frameLength;
    private int maxPayloadSize;

    public H264Packetizer(BlockingQueue<EncodedFrame> frameQueue) throws SocketException {
        super(frameQueue);
        // Two bytes are kept for the FU indicator and FU header; with the inherited 1100 and 12
        // this gives 1086.
        this.maxPayloadSize = maxPacketSize - headerSize - 2;

    }

    public final void setSpsPps(byte[] sps, byte[] pps) {
        this.sps = sps;
        this.pps = pps;
    }

    /**
     * Splits one NAL unit into FU-A packets that all share one timestamp. The length comes from
     * the frameLength field set by run, not from nalu.length, so the two must agree when this is
     * called.
     */
    private void sendFragmentedNalu(byte[] nalu, long timeToSet) throws IOException {

        Log.d(tag, "Sending single FragmentedNALU " + String.format("%02X ", nalu[0]) + " length: " + nalu.length);
        boolean fuStart = true;
        boolean fuEnd = false;
        byte nal = nalu[0];
        // the NAL header byte is not part of the fragmented payload
        int payloadLength = frameLength - 1;

        // Ceiling division over the bytes after the NAL header: a 3000-byte NAL leaves 2999, and
        // (1086 + 2998) / 1086 = 3 packets of 1086, 1086 and 827 bytes.
        int numberOfPkts = (maxPayloadSize + payloadLength - 1) / maxPayloadSize;
        rtpSocket.setTimestamp((timeToSet - startTime) * 90L);
        // FU-A indicator
        packetBuffer[headerSize] = (byte) ((nal & 0xE0) | 28);
        for (int pktNum = 0; pktNum < numberOfPkts; pktNum++) {
            int copyLength;
            //is this the last packet?
            if ((payloadLength - pktNum * maxPayloadSize) > maxPayloadSize) {
                copyLength = maxPayloadSize;
            } else {
                copyLength = payloadLength - pktNum * maxPayloadSize;
                fuEnd = true;
            }
            // The start bit is set on the first fragment only and the end bit on the last only,
            // with the original NAL type in the low five bits.
            packetBuffer[headerSize + 1] = (byte) (((fuStart ? 1 : 0) << 7) | ((fuEnd ? 1 : 0) << 6) | (nal & 0x1F));
            // The +1 skips the original header byte, whose bits the two FU bytes carry instead.
            System.arraycopy(nalu, pktNum * maxPayloadSize + 1, packetBuffer, headerSize + 2, copyLength);
            if (fuEnd) {
                // sendPacket clears the marker after every send, so only the last fragment carries
                // it.
                rtpSocket.setMarker();
            }
            rtpSocket.writeSequenceNumber();
            rtpSocket.sendPacket(headerSize + 2 + copyLength);
            fuStart = false;
        }
    }

    @Override
    public final synchronized void run() {
        try {
            // A positive lastCrashTime is reused as the time base, so timestamps continue from it
            // instead of restarting; a frame 2000 ms after startTime gets 180000.
            if (VideoCrashNotifier.lastCrashTime > 0) {
                startTime = VideoCrashNotifier.lastCrashTime;
            } else {
                startTime = System.currentTimeMillis();
            }
            Log.i(tag, "setting startTime starting packetizer with new timetamp: " + startTime);
            ActivityTracker.packetizerStartTime = startTime;
            running = true;
            EncodedFrame frame;
            while (running) {
                frame = frameQueue.take();
                try {
                    if (frame.data == null) continue;
                    frameLength = frame.data.length;
                    if (frameLength < 0) break;

                    // Sent as one packet whatever its length; if it overruns the buffer the copy
                    // throws and the catch below drops the frame. Here the marker follows
                    // frame.marked.
                    if (frame.singleNalu) {
                        Log.i("FFMPEG_ENCODER", "sending frame type: " + (frame.data[0] & 0x1F)
                                + " isPacketMarked: " + frame.marked);

                        byte[] nal = frame.data;

                        Log.d(tag, "Sending single FFMPEGSingleNALU " + String.format("%02X ", nal[0]) + " length: " + nal.length);
                        System.arraycopy(nal, 0, packetBuffer, headerSize, frameLength);
                        if (frame.marked) {
                            rtpSocket.setMarker();
                        }
                        rtpSocket.setTimestamp((frame.timestamp - startTime) * 90L);
                        rtpSocket.writeSequenceNumber();
                        rtpSocket.sendPacket(headerSize + frameLength);
                        continue;
                    } else if ((frame.data[0] & 0x1F) == 5) {
                        long timestamp = frame.timestamp;
                        if (sps != null && pps != null) {
                            rtpSocket.setTimestamp((timestamp - startTime) * 90L);
                            System.arraycopy(sps, 4, packetBuffer, headerSize, sps.length - 4);
                            rtpSocket.writeSequenceNumber();
                            rtpSocket.sendPacket(headerSize + sps.length - 4);
                            System.arraycopy(pps, 4, packetBuffer, headerSize, pps.length - 4);
                            rtpSocket.writeSequenceNumber();
                            rtpSocket.sendPacket(headerSize + pps.length - 4);
                            Log.d(tag, "SPS-PPS sending SPS: " + String.format("%02X ", sps[0]) + " PPS: " + String.format("%02X ", pps[0]));
                        }
                    }

                    if (frameLength < maxPayloadSize) {
                        byte[] nal = frame.data;
                        long timestamp = frame.timestamp;
                        Log.d(tag, "Sending single NALU " + String.format("%02X ", nal[0]) + " length: " + nal.length);
                        System.arraycopy(nal, 0, packetBuffer, headerSize, frameLength);
                        rtpSocket.setMarker();
                        rtpSocket.setTimestamp((timestamp - startTime) * 90L);
                        rtpSocket.writeSequenceNumber();
                        rtpSocket.sendPacket(headerSize + frameLength);
                        continue;
                    }
                    sendFragmentedNalu(frame.data, frame.timestamp);
                } catch (IOException | RuntimeException e) {
                    Log.e(tag, "Dropping frame that could not be sent", e);
                }
            }
        } catch (InterruptedException e) {
            Log.i(tag, "packetizer interrupted, stopping");
            Thread.currentThread().interrupt();
        } catch (Exception e) {
            Log.e(tag, "packetizer stopped", e);
        }
    }
}
