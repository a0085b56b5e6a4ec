/*
 * Builds and sends RTP packets from one reused 1120-byte buffer whose first 12 bytes are the
 * header. The constructor fills the fixed fields, and callers set the marker, timestamp and
 * sequence number before sendPacket sends the first length bytes. Because sendPacket clears the
 * marker, it must be set again for each packet that needs it, while the timestamp persists until
 * changed.
 */
package com.elvalio.itelmobiledialer.video.stream.packetizer;

import android.util.Log;

import com.elvalio.itelmobiledialer.dialer.CallFrameGUIActivity;
import com.elvalio.itelmobiledialer.signalling.session.RtpSession;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.SocketException;
import java.util.Random;

public final class RTPSocket {

    private final byte[] tagBytes = new byte[]{101, 111, 112};
    private DatagramSocket socket;
    int timestamp;
    private String tag = "RTPSocket";
    private byte[] packetBuffer;
    private short sequenceNumber;
    private byte payloadType;
    private int ssrc;

    public RTPSocket() throws SocketException {
        socket = new DatagramSocket();
        sequenceNumber = 0;
        packetBuffer = new byte[1120];
        // 0x80 is RTP version 2 with no padding, no extension and no CSRC entries.
        packetBuffer[0] = (byte) 0x80;
        packetBuffer[1] = 0;
        payloadType = 99;
        packetBuffer[1] |= payloadType;

        // A random SSRC identifies this stream for the socket's lifetime.
        ssrc = new Random().nextInt();
        packetBuffer[8] = (byte) ((ssrc >> 24) & 0xFF);   // SSRC
        packetBuffer[9] = (byte) ((ssrc >> 16) & 0xFF);
        packetBuffer[10] = (byte) ((ssrc >> 8) & 0xFF);
        packetBuffer[11] = (byte) (ssrc & 0xFF);
    }

    public final byte[] getPacketBuffer() {
        return packetBuffer;
    }

    public final void setMarker() {
        packetBuffer[1] |= 0x80;
    }

    /**
     * Writes the current number, then increments it. The short wraps from 32767 to -32768, which
     * still writes as 0x8000, so the 16-bit sequence stays continuous.
     */
    public final void writeSequenceNumber() {
        packetBuffer[2] = (byte) ((sequenceNumber >> 8) & 0xFF);
        packetBuffer[3] = (byte) (sequenceNumber & 0xFF);
        sequenceNumber += 1;
    }

    public final void setTimestamp(long timestamp) {
        // Only the low 32 bits are kept, so timestamps wrap modulo 2^32; they are written
        // big-endian.
        this.timestamp = (int) (timestamp & 4294967295L);
        packetBuffer[4] = (byte) ((this.timestamp >> 24) & 0xFF);
        packetBuffer[5] = (byte) ((this.timestamp >> 16) & 0xFF);
        packetBuffer[6] = (byte) ((this.timestamp >> 8) & 0xFF);
        packetBuffer[7] = (byte) (this.timestamp & 0xFF);
    }

    public final void sendPacket(int length) throws IOException {
        DatagramPacket packet = new DatagramPacket(packetBuffer, length);
        packet.setSocketAddress(RtpSession.defaultAddress);

        Log.d(tag, "sendVideoData: " + CallFrameGUIActivity.videoCallActive + " SIPProvider.videoSocket: " + RtpSession.sharedSocket + ((RtpSession.sharedSocket != null) ? (" SIPProvider.videoSocket.isClosed(): " + RtpSession.sharedSocket.isClosed()) : ""));
        try {
            // If the shared socket is missing or closed, or no video call is active, the packet is
            // skipped without error; send failures are also caught here.
            if (RtpSession.sharedSocket != null && !RtpSession.sharedSocket.isClosed() && CallFrameGUIActivity.videoCallActive) {
                RtpSession.sharedSocket.send(packet);
                Log.d(tag, "Rtp sent using LocalVideoSocket: " + RtpSession.sharedSocket.getLocalSocketAddress() + " to :" + RtpSession.defaultAddress);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Clears the marker whether or not the packet went out.
        packetBuffer[1] &= 0x7F;
    }

    public final void close() {
        // Closes the socket made in the constructor, not RtpSession.sharedSocket, which sendPacket
        // uses.
        socket.close();
    }
}
