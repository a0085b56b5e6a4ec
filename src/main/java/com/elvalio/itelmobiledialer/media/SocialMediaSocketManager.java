/*
 * Sends outgoing media packets through a ring of UDP sockets. Every socialPacketSendingLimit
 * packets it moves to a freshly bound socket on a random port and, when social bypass is enabled,
 * to the next remote address. Each slot in the ring has its own ReceiverThread, and when a slot's
 * socket is replaced the new socket is handed to that receiver, so replies arriving on the new
 * port are read. send carries the rotation state (socketIndex, addressIndex, sentCount) across
 * calls, and close stops every receiver.
 */
package com.elvalio.itelmobiledialer.media;

import android.util.Log;

import com.elvalio.itelmobiledialer.signalling.SipProvider;
import com.elvalio.itelmobiledialer.signalling.session.RtpSession;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.List;

public final class SocialMediaSocketManager {
    private SipProvider sipProvider = null;
    private RtpSession rtpSession = null;
    private int socketCount;
    private int socketIndex;
    private MediaDataPlayer mediaDataPlayer;
    private DatagramSocket[] sockets = null;
    private ReceiverThread[] receivers = null;
    private boolean[] pendingClose = null;
    private DatagramSocket newSocket;
    private int sentCount;
    private int addressIndex = 0;
    private List<Integer> portList = new ArrayList<Integer>();


    public SocialMediaSocketManager(SipProvider provider, RtpSession session) {
        sipProvider = provider;
        rtpSession = session;

        // The count comes from the STUN info and is clamped to 2..25; for example, 1 becomes 2 and
        // 40 becomes 25.
        socketCount = SipProvider.getStunInfo().socialMediaSocketCount;
        if (socketCount < 2)
            socketCount = 2;
        if (socketCount > 25)
            socketCount = 25;

        sockets = new DatagramSocket[socketCount];
        receivers = new ReceiverThread[socketCount];
        pendingClose = new boolean[socketCount];

        mediaDataPlayer = MediaDataPlayer.getInstance(sipProvider);
        for (int i = 0; i < socketCount; i++) {
            pendingClose[i] = false;
            // All sockets are still null here, so each receiver starts paused with no socket and
            // waits until send hands it one through resumeReceiving.
            receivers[i] = new ReceiverThread(sipProvider, mediaDataPlayer, rtpSession.receiver, sockets[socketIndex]);
            receivers[i].start();
        }
        socketIndex = 0;
        sentCount = 0;

    }


    public final void send(DatagramPacket pkt) {

        if (SipProvider.debugLogging) {
            Log.d("MediaDelayTest", "in SocialMediaSocketManager send ");
        }
        try {
            // With bypass enabled and at least one remote address, the packet's destination is
            // overwritten with the current address in the rotation; otherwise it keeps the address
            // it came with.
            if (SipProvider.getStunInfo().enableSocialBypass == 1 && (!rtpSession.remoteAddresses.isEmpty())) {
                pkt.setSocketAddress(rtpSession.remoteAddresses.get(addressIndex));
                if (SipProvider.debugLogging) {
                    Log.d("SocialMediaSocket",
                            "sending to address " + rtpSession.remoteAddresses.get(addressIndex) + " socialPacketSendingLimit " + SipProvider.getStunInfo().socialPacketSendingLimit);
                }

            }
            // An empty slot skips the send and leaves sentCount unchanged.
            if (sockets[socketIndex] != null) {
                sockets[socketIndex].send(pkt);
                if (SipProvider.debugLogging) {
                    Log.d("SocialMediaSocket",
                            "sending data Length: " + pkt.getLength() + " from port: " + sockets[socketIndex].getLocalPort() + " to: " + pkt.getSocketAddress());
                }

                sentCount++;
            }


        } catch (Exception e) {
            // A failed send is logged and not counted, but the rotation check below still runs.
            if (SipProvider.debugLogging) {
                Log.e("SocialMediaSocket",
                        "trying to send to but failed:  " + e.getMessage());
            }
            e.printStackTrace();
        }

        // After every sending limit, move on to the next address and replace the next socket with a fresh one
        if ((sentCount % SipProvider.getStunInfo().socialPacketSendingLimit) == 0) {

            // Because sentCount starts at 0, the first call after construction finds slot 0 empty,
            // sends nothing, and still rotates, since 0 % limit is 0. After that a rotation
            // happens each time sentCount reaches the limit, for example after every 50th packet
            // when the limit is 50.
            if (SipProvider.getStunInfo().enableSocialBypass == 1 && (!rtpSession.remoteAddresses.isEmpty())) {
                // Wraps modulo the current list size; for example, index 2 of 3 addresses goes to
                // 0.
                addressIndex = (addressIndex + 1) % rtpSession.remoteAddresses.size();
            }
            sentCount = 0;

            // The slot replaced is the one used next, so the socket just used stays open until the
            // ring comes back round to it.
            socketIndex = (socketIndex + 1) % socketCount;
            newSocket = createRandomSocket();
            pendingClose[socketIndex] = true;
            if (SipProvider.debugLogging) {
                Log.d("SocialMediaSocket",
                        "closing old socket " + pendingClose[socketIndex]);
            }
            if (pendingClose[socketIndex] == true) {
                try {
                    // A paused receiver is woken with the new socket. A running one only has its
                    // socket field swapped; closing the old socket below makes its pending receive
                    // throw, and it picks up the new socket on the next pass.
                    if (receivers[socketIndex].paused) {
                        receivers[socketIndex].resumeReceiving(newSocket);
                    } else {
                        receivers[socketIndex].socket = newSocket;
                    }

                    if (sockets[socketIndex] != null) {
                        sockets[socketIndex].close();
                    }

                    sockets[socketIndex] = null;
                } catch (Exception e) {
                    if (SipProvider.debugLogging) {
                        Log.e("SocialMediaSocket",
                                "Could not close old socket : " + e.getMessage());
                    }
                    e.printStackTrace();
                }
                pendingClose[socketIndex] = false;
            }
            // The new socket is installed even if closing the old one threw, so afterwards the
            // slot always holds the new socket.
            sockets[socketIndex] = newSocket;

        }

    }

    /**
     * Stops each receiver, which closes the socket it holds, and nulls its slot so a second close
     * does nothing.
     */
    public final void close() {
        for (int i = 0; i < socketCount; i++) {
            if (receivers[i] != null) {
                receivers[i].requestClose();
                receivers[i] = null;
            }
        }
    }

    private static DatagramSocket createRandomSocket() {

        DatagramSocket socket = null;
        // Keeps drawing ports until one binds; a port already in use throws SocketException and a
        // new port is drawn.
        while (socket == null) {
            // Math.random()*50000 + 4000 lies in 4000..53999, and the mask leaves it unchanged. %
            // 50000 folds 50000..53999 down to 0..3999, which the next step lifts to 4000..7999.
            // For example, 52000 becomes 2000 and then 6000, so every port is in 4000..49999.
            int socketPort = (((int) (Math.random() * 50000) + 4000) & 0xffff) % 50000;
            if (socketPort < 4000) {
                socketPort += 4000;
            }
            try {
                if (SipProvider.debugLogging) {
                    Log.d("SocialMediaSocket", "Trying to create new Socket at: " + socketPort);
                }
                socket = new DatagramSocket(socketPort);

            } catch (SocketException e) {
                if (SipProvider.debugLogging) {
                    Log.w("SocialMediaSocket", "Could not create new Socket at: " + socketPort + " for : " + e.getMessage());
                }
            }
        }
        return socket;
    }
}
