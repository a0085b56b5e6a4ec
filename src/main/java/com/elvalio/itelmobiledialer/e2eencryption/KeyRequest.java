/*
 * Tracks one outstanding key fetch. The senders set exactly one of buddyName and groupId. Keys
 * delivered by PendingKeyRequests.handleResponse go into the private Response through setBuddyKeys
 * or setGroupKeys. The inner fetch tasks check that Response every five seconds to decide whether
 * to repeat the nonce request, send the key request, or stop. Whatever stops a task, it then
 * removes its id from E2ESessionState.pendingThreads and PendingKeyRequests.
 */
package com.elvalio.itelmobiledialer.e2eencryption;

import java.net.DatagramPacket;

public final class KeyRequest {
    public String buddyName = null;
    public String groupId = null;
    /**
     * Shared between the thread that calls the setters and the fetch task that reads it; null
     * fields mean the value has not been received.
     */
    private Response response = new Response();

    public KeyRequest(String buddyName, String groupId) {
        this.buddyName = buddyName;
        this.groupId = groupId;
    }

    /**
     * handleResponse calls this just before removing the request from the pending map and
     * interrupting its thread.
     */
    public final void setBuddyKeys(String publicKey, String seed) {
        this.response.publicKey = publicKey;
        this.response.seed = seed;
    }

    /**
     * Also keeps the private key, which GroupFetchTask counts among the values that end its loop
     * once a nonce is present.
     */
    public final void setGroupKeys(String publicKey, String seed, String privateKey) {
        this.response.publicKey = publicKey;
        this.response.seed = seed;
        this.response.privateKey = privateKey;
    }

    // Resends the missing request up to three times, five seconds apart, until interrupted or answered
    public final class BuddyFetchTask implements Runnable {

        /**
         * Each of the at most three passes sleeps first, so the first resend comes five seconds
         * after the original request and the loop spans up to fifteen seconds.
         */
        public final void run() {
            boolean not_done = true;
            for (int i = 0; i < 3 && not_done; i++) {
                try {
                    Thread.sleep(5000);
                    // With no nonce recorded, the first step is repeated rather than the second,
                    // since the key request needs the nonce.
                    if (response.nonce == null) {
                        ConsoleLog.log("E2EPublicKeyResponse", "FetchMissingDataRunnableForSubscriber: response.nonce == null : " + buddyName);
                        byte[] buffer = new byte[1000];
                        int pack_size = E2EPacketSender.writeBuddyNonceRequest(buffer, buddyName);
                        DatagramPacket packet = new DatagramPacket(buffer, pack_size);
                        packet.setSocketAddress(E2EPacketSender.signalling.autoSignupAddress);
                        E2EPacketSender.signalling.sendSignupPacket(packet);
                    } else if (response.publicKey != null || response.seed != null) {
                        ConsoleLog.log("E2EPublicKeyResponse", "FetchMissingDataRunnableForSubscriber: else");
                        // A nonce plus either key counts as answered and skips the remaining
                        // passes.
                        not_done = false;
                    } else {
                        // A nonce but no keys: the second step is sent again with the stored
                        // nonce.
                        ConsoleLog.log("E2EPublicKeyResponse", "FetchMissingDataRunnableForSubscriber: response.buddyPublicKey == null && response.buddySeed == null : " + buddyName);
                        byte[] buffer = new byte[1000];
                        int pack_size = E2EPacketSender.writeBuddyPublicKeyRequest(buffer, response.nonce, buddyName);
                        DatagramPacket packet = new DatagramPacket(buffer, pack_size);
                        packet.setSocketAddress(E2EPacketSender.signalling.autoSignupAddress);
                        E2EPacketSender.signalling.sendSignupPacket(packet);
                    }
                } catch (InterruptedException e) {
                    // handleResponse interrupts this thread on success; the interrupt wakes the
                    // sleep, or makes the next sleep throw at once, and the loop ends.
                    ConsoleLog.log("E2EPublicKeyResponse", "FetchMissingDataRunnableForSubscriber: InterruptedException");
                    e.printStackTrace();
                    not_done = false;
                }
            }
            // Cleanup runs however the loop ended, including after three unanswered passes, so a
            // later nonce request for this id can register a fresh KeyRequest.
            if (E2ESessionState.pendingThreads.containsKey(buddyName)) {
                E2ESessionState.pendingThreads.remove(buddyName);
            }
            PendingKeyRequests.cancelPending(buddyName);
        }
    }

    public final class GroupFetchTask implements Runnable {

        /**
         * Same schedule as BuddyFetchTask, but the group counts as answered only when a nonce is
         * present and at least one of public key, seed or private key is set.
         */
        public final void run() {
            boolean not_done = true;
            for (int i = 0; i < 3 && not_done; i++) {
                try {
                    Thread.sleep(5000);
                    if (response.nonce == null) {
                        ConsoleLog.log("E2EPublicKeyResponse", "FetchMissingDataRunnableForGroup: response.nonce == null : " + groupId);
                        byte[] buffer = new byte[1000];
                        int pack_size = E2EPacketSender.writeGroupNonceRequest(buffer, groupId);
                        DatagramPacket packet = new DatagramPacket(buffer, pack_size);
                        packet.setSocketAddress(E2EPacketSender.signalling.autoSignupAddress);
                        E2EPacketSender.signalling.sendSignupPacket(packet);
                    } else if (response.publicKey == null && response.seed == null && response.privateKey == null) {
                        // A nonce with all three group values still null: the group key request is
                        // sent again.
                        ConsoleLog.log("E2EPublicKeyResponse", "FetchMissingDataRunnableForGroup: response.groupPublicKey == null && response.groupSeed == null && response.groupPrivateKey == null: " + groupId);
                        byte[] buffer = new byte[1000];
                        int pack_size = E2EPacketSender.writeGroupPublicKeyRequest(buffer, response.nonce, groupId);
                        DatagramPacket packet = new DatagramPacket(buffer, pack_size);
                        packet.setSocketAddress(E2EPacketSender.signalling.autoSignupAddress);
                        E2EPacketSender.signalling.sendSignupPacket(packet);
                    } else {
                        ConsoleLog.log("E2EPublicKeyResponse", "FetchMissingDataRunnableForGroup: else");
                        not_done = false;
                    }
                } catch (InterruptedException e) {
                    ConsoleLog.log("E2EPublicKeyResponse", "FetchMissingDataRunnableForGroup: InterruptedException");
                    e.printStackTrace();
                    not_done = false;
                }
            }
            if (E2ESessionState.pendingThreads.containsKey(groupId)) {
                E2ESessionState.pendingThreads.remove(groupId);
            }
            PendingKeyRequests.cancelPending(groupId);
        }
    }

    /**
     * A new instance is created per KeyRequest, and its fields start null.
     */
    private final class Response {
        public String nonce = null;
        public String privateKey = null;
        public String publicKey = null;
        public String seed = null;

        private Response() {
        }
    }
}
