/*
 * Builds and sends the UDP signalling packets that ask for a buddy's or a group's end-to-end keys.
 * Each exchange has two steps: a nonce request naming the target, then a public-key request that
 * repeats the nonce alongside a digest that HexDigest.appendDigestHex computes over nonce,
 * username and password. The write methods fill a caller-supplied buffer and return the packet
 * length. The send methods wrap that length in a DatagramPacket addressed to
 * signalling.autoSignupAddress. The nonce senders also register a KeyRequest in PendingKeyRequests
 * and start its retry thread, recorded in E2ESessionState.pendingThreads, so a reply parsed by
 * PendingKeyRequests.handleResponse can drive the next step.
 */
package com.elvalio.itelmobiledialer.e2eencryption;

import com.elvalio.itelmobiledialer.signalling.SipProvider;
import com.elvalio.itelmobiledialer.util.ByteArray;
import com.elvalio.itelmobiledialer.util.HexDigest;

import java.net.DatagramPacket;

public final class E2EPacketSender {
    /**
     * Read unguarded by every method here and by KeyRequest and PendingKeyRequests, so it must be
     * set before any of them run; E2ERequestSender treats null as not ready and sends nothing.
     */
    public static SipProvider signalling = null;

    // Packet layout: 2-byte type (110), 2-byte total length, then attributes of 2-byte type, 2-byte length and value
    public static int writeBuddyNonceRequest(byte[] data, String buddyName) {
        // pack_size is always the next free index, and each pair of writes stores one big-endian
        // 16-bit value.
        int pack_size = 0;
        int i = pack_size + 1;
        data[pack_size] = (byte) 0;
        pack_size = i + 1;
        data[i] = (byte) 110;
        // Skips bytes 2 and 3, the total length, which stay unwritten until the end when the final
        // size is known.
        pack_size += 2;
        i = pack_size + 1;
        data[pack_size] = (byte) 0;
        pack_size = i + 1;
        // First attribute, type 1, carries this user's own username as returned by the dialer
        // service.
        data[i] = (byte) 1;
        byte[] bhold = signalling.getDialerService().getUsername().getBytes();
        i = pack_size + 1;
        data[pack_size] = (byte) 0;
        pack_size = i + 1;
        // The length is written as a zero high byte followed by the low 8 bits of the byte count.
        data[i] = (byte) (bhold.length & 255);
        i = 0;
        while (i < bhold.length) {
            data[pack_size] = bhold[i];
            i++;
            pack_size++;
        }
        i = pack_size + 1;
        data[pack_size] = (byte) 0;
        pack_size = i + 1;
        // As a signed byte, -96 is 0xA0, i.e. type 160, which handleResponse reads back as the
        // buddy name.
        data[i] = (byte) -96;
        // getBytes uses the platform default charset, so lengths count encoded bytes, not
        // characters.
        bhold = buddyName.getBytes();
        i = pack_size + 1;
        data[pack_size] = (byte) 0;
        pack_size = i + 1;
        data[i] = (byte) (bhold.length & 255);
        i = 0;
        while (i < bhold.length) {
            data[pack_size] = bhold[i];
            i++;
            pack_size++;
        }
        // Patches the total length into the header. For example, a 5-byte username and a 3-byte
        // buddy name give 4 + (4+5) + (4+3) = 20, so data[2] = 0, data[3] = 20, and 20 is
        // returned.
        data[2] = (byte) ((pack_size >> 8) & 255);
        data[3] = (byte) (pack_size & 255);
        return pack_size;
    }

    /**
     * Second step of the buddy exchange: the same header and username attribute, then the nonce
     * (type 5), a digest (type 2) and the buddy name (type 160), in that order.
     */
    public static int writeBuddyPublicKeyRequest(byte[] data, String nonce, String buddyName) {
        int pack_size = 0;
        int i = pack_size + 1;
        data[pack_size] = (byte) 0;
        pack_size = i + 1;
        data[i] = (byte) 110;
        pack_size += 2;
        i = pack_size + 1;
        data[pack_size] = (byte) 0;
        pack_size = i + 1;
        data[i] = (byte) 1;
        byte[] bhold = signalling.getDialerService().getUsername().getBytes();
        i = pack_size + 1;
        data[pack_size] = (byte) 0;
        pack_size = i + 1;
        data[i] = (byte) (bhold.length & 255);
        i = 0;
        while (i < bhold.length) {
            data[pack_size] = bhold[i];
            i++;
            pack_size++;
        }
        i = pack_size + 1;
        data[pack_size] = (byte) 0;
        pack_size = i + 1;
        data[i] = (byte) 5;
        // The nonce here is the value handleResponse extracted from the reply's type-5 attribute.
        bhold = nonce.getBytes();
        i = pack_size + 1;
        data[pack_size] = (byte) 0;
        pack_size = i + 1;
        data[i] = (byte) (bhold.length & 255);
        i = 0;
        while (i < bhold.length) {
            data[pack_size] = bhold[i];
            i++;
            pack_size++;
        }
        i = pack_size + 1;
        data[pack_size] = (byte) 0;
        pack_size = i + 1;
        data[i] = (byte) 2;
        ByteArray array = new ByteArray(100);
        ByteArray holdtohash = new ByteArray(100);
        // The digest input is nonce, then username, then password, joined in that order; the
        // output is appended to array and sent as the type-2 value.
        holdtohash.append(nonce).append(signalling.getDialerService().getUsername()).append(signalling.getDialerService().getPassword());
        HexDigest.appendDigestHex(array, holdtohash);
        bhold = array.getBytes();
        i = pack_size + 1;
        data[pack_size] = (byte) 0;
        pack_size = i + 1;
        data[i] = (byte) (bhold.length & 255);
        i = 0;
        while (i < bhold.length) {
            data[pack_size] = bhold[i];
            i++;
            pack_size++;
        }
        i = pack_size + 1;
        data[pack_size] = (byte) 0;
        pack_size = i + 1;
        data[i] = (byte) -96;
        bhold = buddyName.getBytes();
        i = pack_size + 1;
        data[pack_size] = (byte) 0;
        pack_size = i + 1;
        data[i] = (byte) (bhold.length & 255);
        i = 0;
        while (i < bhold.length) {
            data[pack_size] = bhold[i];
            i++;
            pack_size++;
        }
        data[2] = (byte) ((pack_size >> 8) & 255);
        data[3] = (byte) (pack_size & 255);
        return pack_size;
    }

    /**
     * Starts the buddy exchange: sends the nonce request, then registers a KeyRequest and starts a
     * BuddyFetchTask that re-sends until keys arrive or three passes end.
     */
    public static void sendBuddyNonceRequest(String buddyName) {
        try {
            ConsoleLog.log("E2EPublicKeyResponse", "sendE2ENonceRequestForBuddy: " + buddyName);
            // A 1000-byte buffer holds the 4-byte header plus both attributes.
            byte[] data = new byte[1000];
            int pack_size = writeBuddyNonceRequest(data, buddyName);
            DatagramPacket packet = new DatagramPacket(data, pack_size);
            packet.setSocketAddress(signalling.autoSignupAddress);
            signalling.sendSignupPacket(packet);
            KeyRequest req = new KeyRequest(buddyName, null);
            // registerPending keeps any existing entry, so a repeat call for the same buddy leaves
            // the first KeyRequest registered, while put below replaces the stored thread.
            PendingKeyRequests.registerPending(buddyName, req);
            KeyRequest.BuddyFetchTask runnable = req.new BuddyFetchTask();
            Thread thread = new Thread(runnable);
            // The thread is stored before it starts, so handleResponse can find and interrupt it
            // once the keys arrive.
            E2ESessionState.pendingThreads.put(buddyName, thread);
            thread.start();
        } catch (Exception e) {
            // Every failure, including a null signalling, is printed and swallowed; the caller
            // gets no sign that nothing was sent.
            e.printStackTrace();
        }

    }

    /**
     * Called from handleResponse when a reply carries both a nonce and a buddy name. It starts no
     * thread of its own; retries come from the BuddyFetchTask started in the first step.
     */
    public static void sendBuddyPublicKeyRequest(String nonce, String buddyName) {
        try {
            ConsoleLog.log("E2EPublicKeyResponse", "sendE2EPublicKeyRequestForBuddy: " + nonce);
            byte[] data = new byte[1000];
            int pack_size = writeBuddyPublicKeyRequest(data, nonce, buddyName);
            DatagramPacket packet = new DatagramPacket(data, pack_size);
            packet.setSocketAddress(signalling.autoSignupAddress);
            signalling.sendSignupPacket(packet);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Group counterpart of writeBuddyNonceRequest: the target attribute is type 63 carrying the
     * group id, which handleResponse reads back as GROUP_ID.
     */
    public static int writeGroupNonceRequest(byte[] data, String groupId) {
        int pack_size = 0;
        int i = pack_size + 1;
        data[pack_size] = (byte) 0;
        pack_size = i + 1;
        data[i] = (byte) 110;
        pack_size += 2;
        i = pack_size + 1;
        data[pack_size] = (byte) 0;
        pack_size = i + 1;
        data[i] = (byte) 1;
        byte[] bhold = signalling.getDialerService().getUsername().getBytes();
        i = pack_size + 1;
        data[pack_size] = (byte) 0;
        pack_size = i + 1;
        data[i] = (byte) (bhold.length & 255);
        i = 0;
        while (i < bhold.length) {
            data[pack_size] = bhold[i];
            i++;
            pack_size++;
        }
        i = pack_size + 1;
        data[pack_size] = (byte) 0;
        pack_size = i + 1;
        // Type 63 replaces the buddy's type 160; the username attribute before it is unchanged.
        data[i] = (byte) 63;
        bhold = groupId.getBytes();
        i = pack_size + 1;
        data[pack_size] = (byte) 0;
        pack_size = i + 1;
        data[i] = (byte) (bhold.length & 255);
        i = 0;
        while (i < bhold.length) {
            data[pack_size] = bhold[i];
            i++;
            pack_size++;
        }
        data[2] = (byte) ((pack_size >> 8) & 255);
        data[3] = (byte) (pack_size & 255);
        return pack_size;
    }

    /**
     * Group counterpart of writeBuddyPublicKeyRequest: the same nonce and digest attributes,
     * ending with the type-63 group id instead of the buddy name.
     */
    public static int writeGroupPublicKeyRequest(byte[] data, String nonce, String groupId) {
        int pack_size = 0;
        int i = pack_size + 1;
        data[pack_size] = (byte) 0;
        pack_size = i + 1;
        data[i] = (byte) 110;
        pack_size += 2;
        i = pack_size + 1;
        data[pack_size] = (byte) 0;
        pack_size = i + 1;
        data[i] = (byte) 1;
        byte[] bhold = signalling.getDialerService().getUsername().getBytes();
        i = pack_size + 1;
        data[pack_size] = (byte) 0;
        pack_size = i + 1;
        data[i] = (byte) (bhold.length & 255);
        i = 0;
        while (i < bhold.length) {
            data[pack_size] = bhold[i];
            i++;
            pack_size++;
        }
        i = pack_size + 1;
        data[pack_size] = (byte) 0;
        pack_size = i + 1;
        data[i] = (byte) 5;
        bhold = nonce.getBytes();
        i = pack_size + 1;
        data[pack_size] = (byte) 0;
        pack_size = i + 1;
        data[i] = (byte) (bhold.length & 255);
        i = 0;
        while (i < bhold.length) {
            data[pack_size] = bhold[i];
            i++;
            pack_size++;
        }
        i = pack_size + 1;
        data[pack_size] = (byte) 0;
        pack_size = i + 1;
        data[i] = (byte) 2;
        ByteArray array = new ByteArray(100);
        ByteArray holdtohash = new ByteArray(100);
        holdtohash.append(nonce).append(signalling.getDialerService().getUsername()).append(signalling.getDialerService().getPassword());
        HexDigest.appendDigestHex(array, holdtohash);
        bhold = array.getBytes();
        i = pack_size + 1;
        data[pack_size] = (byte) 0;
        pack_size = i + 1;
        data[i] = (byte) (bhold.length & 255);
        i = 0;
        while (i < bhold.length) {
            data[pack_size] = bhold[i];
            i++;
            pack_size++;
        }
        i = pack_size + 1;
        data[pack_size] = (byte) 0;
        pack_size = i + 1;
        data[i] = (byte) 63;
        bhold = groupId.getBytes();
        i = pack_size + 1;
        data[pack_size] = (byte) 0;
        pack_size = i + 1;
        data[i] = (byte) (bhold.length & 255);
        i = 0;
        while (i < bhold.length) {
            data[pack_size] = bhold[i];
            i++;
            pack_size++;
        }
        data[2] = (byte) ((pack_size >> 8) & 255);
        data[3] = (byte) (pack_size & 255);
        return pack_size;
    }

    /**
     * Mirrors sendBuddyNonceRequest, keyed by group id in both PendingKeyRequests and
     * pendingThreads, with a GroupFetchTask doing the retries.
     */
    public static void sendGroupNonceRequest(String groupId) {
        try {
            ConsoleLog.log("E2EPublicKeyResponse", "sendE2ENonceRequestForGroup: " + groupId);
            byte[] data = new byte[1000];
            int pack_size = writeGroupNonceRequest(data, groupId);
            DatagramPacket packet = new DatagramPacket(data, pack_size);
            packet.setSocketAddress(signalling.autoSignupAddress);
            signalling.sendSignupPacket(packet);
            KeyRequest keyRequest = new KeyRequest(null, groupId);
            PendingKeyRequests.registerPending(groupId, keyRequest);
            KeyRequest.GroupFetchTask runnable = keyRequest.new GroupFetchTask();
            Thread thread = new Thread(runnable);
            E2ESessionState.pendingThreads.put(groupId, thread);
            thread.start();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Called from handleResponse when a reply carries a nonce and a group id but no buddy name.
     */
    public static void sendGroupPublicKeyRequest(String nonce, String groupId) {
        try {
            ConsoleLog.log("E2EPublicKeyResponse", "sendE2EPublicKeyRequestForGroup: " + nonce);
            byte[] data = new byte[1000];
            int pack_size = writeGroupPublicKeyRequest(data, nonce, groupId);
            DatagramPacket packet = new DatagramPacket(data, pack_size);
            packet.setSocketAddress(signalling.autoSignupAddress);
            signalling.sendSignupPacket(packet);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
