/*
 * Holds the KeyRequest waiting on each buddy name or group id and parses key-exchange replies.
 * handleResponse reads the reply's attributes and then takes one action. A nonce plus a target
 * triggers the matching public-key request in E2EPacketSender. Complete keys are saved through
 * DataHelper, handed to the waiting KeyRequest, and end its retry thread. The map uses the same
 * ids as E2ESessionState.pendingThreads.
 */
package com.elvalio.itelmobiledialer.e2eencryption;

import com.elvalio.itelmobiledialer.database.DataHelper;
import com.elvalio.itelmobiledialer.util.ByteArray;

import java.util.HashMap;

public final class PendingKeyRequests {
    private static HashMap<String, KeyRequest> pendingRequests = new HashMap<>();

    /**
     * The first registration for an id wins; a later call with the same id is ignored.
     */
    public static void registerPending(String id, KeyRequest request) {
        if (!pendingRequests.containsKey(id)) {
            pendingRequests.put(id, request);
        }
    }

    /**
     * Called by the fetch tasks when they finish; an id that is already gone is a no-op.
     */
    public static void cancelPending(String id) {
        if (pendingRequests.containsKey(id)) {
            pendingRequests.remove(id);
        }
    }

    // Reads the attributes after the 4-byte header: 2-byte type, 2-byte length, then the value
    public static void handleResponse(byte[] data) {
        // Fewer than four bytes means there is no header, so the reply is dropped.
        if (data == null || data.length < 4) {
            return;
        }
        // Total length comes from bytes 2 and 3, big-endian; for example 0x01, 0x2C gives 300. It
        // is clamped to the array length so a header claiming more than arrived cannot push reads
        // past the end.
        int pack_size = ((data[2] & 255) << 8) | (data[3] & 255);
        if (pack_size > data.length) {
            pack_size = data.length;
        }
        String nonce = null;
        String buddyName = null;
        String groupId = null;
        String publicKey = null;
        String seed = null;

        String privateKey = null;
        // Attributes start after the 4-byte header; a repeated type overwrites the value read
        // earlier.
        int i = 4;
        while (i + 4 <= pack_size) {
            int type = (((data[i] & 255) << 8) | (data[i + 1] & 255));
            int size = (((data[i + 2] & 255) << 8) | (data[i + 3] & 255));
            // An attribute whose declared size runs past the end stops parsing, and the values
            // read so far are kept.
            if (i + 4 + size > pack_size) {
                break;
            }
            ByteArray user;
            // Known types are taken only when non-empty; a zero-size known attribute falls through
            // to the skip branch.
            if (type == 5 && size > 0) {
                user = new ByteArray(data, i + 4, size);
                i = i + 4 + size;
                ConsoleLog.log("E2EPublicKeyResponse", "PASSWORD_NONCE: " + user.toString());
                nonce = user.toString();
            } else if (type == 161 && size > 0) {
                user = new ByteArray(data, i + 4, size);
                i = i + 4 + size;
                publicKey = user.toString();
                ConsoleLog.log("E2EPublicKeyResponse", "BUDDY_PUBLIC_KEY: " + publicKey);
            } else if (type == 162 && size > 0) {
                user = new ByteArray(data, i + 4, size);
                i = i + 4 + size;
                seed = user.toString();
                ConsoleLog.log("E2EPublicKeyResponse", "BUDDY_SEED: " + seed);
            } else if (type == 160 && size > 0) {
                user = new ByteArray(data, i + 4, size);
                i = i + 4 + size;
                buddyName = user.toString();
                ConsoleLog.log("E2EPublicKeyResponse", "BUDDY_USER_NAME: " + buddyName);
            } else if (type == 63 && size > 0) {
                user = new ByteArray(data, i + 4, size);
                i = i + 4 + size;
                groupId = user.toString();
                ConsoleLog.log("E2EPublicKeyResponse", "GROUP_ID: " + groupId);
            } else if (type == 164 && size > 0) {
                user = new ByteArray(data, i + 4, size);
                i = i + 4 + size;
                privateKey = user.toString();
                ConsoleLog.log("E2EPublicKeyResponse", "GROUP_PRIVATE_KEY received");
            } else {
                // Unknown types are skipped by their declared size; for example, type 7 with size
                // 3 at i = 4 moves i to 11.
                i = i + 4 + size;
            }
        }
        // The buddy path wins: a nonce plus buddy name starts the buddy key request even if a
        // group id also came.
        if (nonce == null || buddyName == null) {
            if (nonce == null || groupId == null) {
                // Without a nonce-and-target pair, a buddy needs public key, seed and name, and a
                // group also needs the private key; partial sets are ignored.
                if (publicKey != null && seed != null && buddyName != null) {
                    DataHelper dataHelper = DataHelper.getInstance(E2EPacketSender.signalling.getDialerService());
                    dataHelper.updateBuddyKeys(buddyName, publicKey, seed);
                    // When the keys belong to this user, they are read back from DataHelper and
                    // installed in E2ESessionState.
                    if (buddyName.equals(E2EPacketSender.signalling.getDialerService().getUsername())) {
                        E2ESessionState.useOwnKeys(dataHelper.getBuddyKeys(buddyName));
                    }
                    if (pendingRequests.containsKey(buddyName)) {
                        // The keys are handed to the waiting request before it is removed; the
                        // retry thread is then interrupted so it stops and cleans up.
                        pendingRequests.get(buddyName).setBuddyKeys(publicKey, seed);
                        pendingRequests.remove(buddyName);
                    }
                    if (E2ESessionState.pendingThreads.containsKey(buddyName)) {
                        E2ESessionState.pendingThreads.get(buddyName).interrupt();
                        E2ESessionState.pendingThreads.remove(buddyName);
                    }
                } else if (publicKey != null && seed != null && groupId != null && privateKey != null) {
                    DataHelper dataHelper = DataHelper.getInstance(E2EPacketSender.signalling.getDialerService());
                    dataHelper.updateGroupKeys(groupId, publicKey, seed, privateKey);
                    if (pendingRequests.containsKey(groupId)) {
                        pendingRequests.get(groupId).setGroupKeys(publicKey, seed, privateKey);
                        pendingRequests.remove(groupId);
                    }
                    if (E2ESessionState.pendingThreads.containsKey(groupId)) {
                        E2ESessionState.pendingThreads.get(groupId).interrupt();
                        E2ESessionState.pendingThreads.remove(groupId);
                    }
                }
            } else {
                ConsoleLog.log("E2EPublicKeyResponse", "Got nonce and groupId");
                // The second group step reuses the nonce just received; its retries stay with the
                // GroupFetchTask started in the first step.
                E2EPacketSender.sendGroupPublicKeyRequest(nonce, groupId);
            }
        } else {
            ConsoleLog.log("E2EPublicKeyResponse", "Got nonce and buddy");
            E2EPacketSender.sendBuddyPublicKeyRequest(nonce, buddyName);
        }

    }
}
