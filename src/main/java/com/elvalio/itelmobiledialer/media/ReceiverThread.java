/*
 * Runs a loop on its own thread that reads UDP packets from a swappable DatagramSocket and hands
 * them to a MediaReceiver, or plays a local ringback through MediaDataPlayer while the receiver's
 * RTP session is recording. Another thread controls it. The thread starts paused with whatever
 * socket it was given and blocks on its own monitor until resumeReceiving supplies a socket,
 * clears paused and calls notify. pauseReceiving only sets the flag, which the loop checks before
 * each receive. requestClose ends the loop by clearing running and closing the socket.
 */
package com.elvalio.itelmobiledialer.media;

import android.util.Log;

import com.elvalio.itelmobiledialer.signalling.SipProvider;

import java.net.DatagramPacket;
import java.net.DatagramSocket;

public final class ReceiverThread extends Thread {
    /**
     * Increments on each construction so every thread name gets its own suffix, such as
     * ReceiverThread_0 and then ReceiverThread_1.
     */
    static int threadCount = 0;
    private MediaReceiver packetReceiver;
    private MediaDataPlayer rbtPlayer;
    private SipProvider settings;
    private volatile boolean running;
    public DatagramSocket socket = null;
    /**
     * The loop reads this before each receive, and SocialMediaSocketManager reads it to choose
     * between resuming the thread and swapping its socket; it starts true, so a new thread waits
     * for resumeReceiving.
     */
    public volatile boolean paused;
    private int receivedCount = 0;

    public ReceiverThread(SipProvider sipProvider, MediaDataPlayer mediaDataPlayer, MediaReceiver mediaReceiver,
            DatagramSocket datagramSocket) {
        super("ReceiverThread_" + (threadCount++));
        socket = datagramSocket;
        settings = sipProvider;
        rbtPlayer = mediaDataPlayer;
        packetReceiver = mediaReceiver;
        running = true;
        paused = true;
        Log.d(getName(),
                "Receiver created for " + packetReceiver.rtpSession.session.sessionAddress);
    }

    public final void pauseReceiving() {
        paused = true;
        Log.w(getName(),
                "pauseReceiving() for " + packetReceiver.rtpSession.session.sessionAddress);
    }

    /**
     * A null socket leaves the thread untouched. Otherwise the old socket is closed only if it is
     * open and is a different object, which makes a receive blocked on it throw, so the loop goes
     * round again to the new socket; the short sleep gives that a moment. paused is cleared and
     * socket is set before notify, so the woken loop does not go back to waiting.
     */
    public final void resumeReceiving(DatagramSocket datagramSocket) {
        if (datagramSocket == null) {
            return;
        }
        paused = false;

        if (socket != null && !socket.isClosed() && !datagramSocket.equals(socket)) {
            try {
                socket.close();
                Thread.sleep(10);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        socket = datagramSocket;
        Log.w(getName(),
                "resumeReceiving called with " + socket.getLocalSocketAddress() + " for "
                        + packetReceiver.rtpSession.session.sessionAddress);
        synchronized (this) {
            notify();
        }
        // The interrupt also makes a wait that starts after the notify fail at once instead of
        // blocking.
        interrupt();
        receivedCount = 0;
    }

    public final void run() {
        running = true;
        // One 1600-byte buffer and packet are reused for every receive; a longer datagram is
        // truncated to the buffer length.
        byte[] data = new byte[1600];
        DatagramPacket packet = new DatagramPacket(data, data.length);
        Log.i(getName(), "Receiver started : " + getName());
        while (running) {
            Log.d(getName(),
                    "receiver.mediaInfo.playRBTFlag: " + packetReceiver.rtpSession.recording + " for "
                            + packetReceiver.rtpSession.session.sessionAddress);
            // While recording, no socket is read: the RBT is played and the loop restarts after a
            // 5 ms pause, checking the flag again.
            if (packetReceiver.rtpSession.recording) {
                Log.i(getName(), "Play RBT");
                rbtPlayer.playLocalRbt();
                Log.i(getName(), "Play RBT Done");
                try {
                    Thread.sleep(5);
                    continue;
                } catch (Exception e) {
                    e.printStackTrace();
                    continue;
                }
            }
            // Waits on this thread's monitor until resumeReceiving notifies or interrupts it;
            // after waking, a recording session sends control back to the top instead of
            // receiving.
            if (paused || socket == null || socket.isClosed()) {
                try {
                    Log.i(getName(),
                            "Going to wait for " + packetReceiver.rtpSession.session.sessionAddress);
                    synchronized (this) {
                        wait();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.e(getName(), "Receiver crashed while resuming: " + e);
                }
                Log.i(getName(), "Receiver resumed");
                if (packetReceiver.rtpSession.recording) {
                    continue;
                }
            }
            // Restores the full buffer length, since receive shrinks the packet's length to the
            // size of the last datagram.
            packet.setData(data);
            try {
                if (socket != null) {
                    Log.i(getName(), "Going to receive data from : " + socket.getLocalSocketAddress() + " for " + packetReceiver.rtpSession.session.sessionAddress);
                    socket.receive(packet);

                    Log.i(getName(), "receiving data Length: " + packet.getLength() + " to localAddress: " + socket.getLocalAddress() + " from: " + packet.getSocketAddress());
                    receivedCount++;
                    // Packets are forwarded only while the RTP session is inactive and the
                    // provider is not connected; otherwise they are read and counted but dropped.
                    if (!packetReceiver.rtpSession.isActive() && !settings.connected) {
                        packetReceiver.onPacketReceived(packet);
                    }
                }
                continue;
            } catch (Exception receiveException) {
                Log.e(getName(), "ReceivedPacket: " + receivedCount + " Exception reading data for " + packetReceiver.rtpSession.session.sessionAddress + "\n Port was: " + socket.getLocalPort(), receiveException);
                // Any receive failure, including the one caused by closing the socket, is retried
                // while running is true; after requestClose it falls through to break and the
                // thread ends.
                if (running) {
                    continue;
                }
            }
            break;
        }
    }

    /**
     * running is cleared before the socket is closed, so the resulting receive exception ends the
     * loop instead of being retried.
     */
    public final void requestClose() {
        Log.d(getName(), "Requested for closing..");
        running = false;
        interrupt();
        if (socket != null) {
            socket.disconnect();
            socket.close();
        }
    }

}
