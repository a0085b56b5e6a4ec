package com.elvalio.stubs.server;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketException;

/**
 * Relays one media stream (audio or video RTP) of a call between its two ends. Each end gets a
 * loopback port of the switch to send to, written into the SDP the other end receives; what comes
 * in on one end's port goes out to the media address the other end announced in its own SDP.
 * Nothing is sent anywhere but loopback.
 */
final class RtpRelay {
    /** facing[i]: the port end i sends to; target[i]: the media address of end i. */
    private final DatagramSocket[] facing = new DatagramSocket[2];
    private final InetSocketAddress[] target = new InetSocketAddress[2];
    private volatile boolean closed;
    /** Set when the call is merged: the conference then takes what each end sends. */
    volatile Conference conference;

    RtpRelay(String name) throws SocketException {
        for (int i = 0; i < 2; i++) {
            facing[i] = new DatagramSocket(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0));
        }
        for (int i = 0; i < 2; i++) {
            final int from = i;
            Thread t = new Thread(() -> pump(from), "RtpRelay-" + name + "-" + i);
            t.setDaemon(true);
            t.start();
        }
    }

    /** The switch port end i sends its media to. */
    int portFacing(int end) {
        return facing[end].getLocalPort();
    }

    /** The media address end i announced; only loopback addresses are taken. */
    synchronized void setTarget(int end, InetSocketAddress address) {
        if (address.getAddress() != null && address.getAddress().isLoopbackAddress()) {
            target[end] = address;
        }
    }

    private synchronized InetSocketAddress targetOf(int end) {
        return target[end];
    }

    /** Packets end `from` sends go to the other end's media address, once it is known. */
    private void pump(int from) {
        byte[] buffer = new byte[65535];
        DatagramSocket in = facing[from];
        DatagramSocket out = facing[1 - from];
        while (!closed) {
            DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
            try {
                in.receive(packet);
                Conference merged = conference;
                InetSocketAddress to = targetOf(1 - from);
                if (merged != null) {
                    merged.receive(this, from, java.util.Arrays.copyOf(buffer, packet.getLength()));
                } else if (to != null) {
                    out.send(new DatagramPacket(buffer, packet.getLength(), to));
                }
            } catch (IOException e) {
                if (closed) {
                    return;
                }
            }
        }
    }

    /** Sends a packet to end `end` from the port it sends to, as the other end's media reaches it. */
    void sendTo(int end, byte[] data) {
        InetSocketAddress to = targetOf(end);
        try {
            if (to != null) {
                facing[end].send(new DatagramPacket(data, data.length, to));
            }
        } catch (IOException e) {
            // the call ended meanwhile
        }
    }

    void close() {
        closed = true;
        for (DatagramSocket s : facing) {
            s.close();
        }
    }
}
