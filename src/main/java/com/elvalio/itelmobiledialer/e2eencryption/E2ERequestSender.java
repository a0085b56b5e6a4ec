/*
 * Entry points that start a key exchange only when one is needed. Each checks that signalling is
 * set and the id is non-empty, then asks DataHelper whether keys are already stored. If they are
 * not, it starts a thread that runs the matching E2EPacketSender nonce sender.
 */
package com.elvalio.itelmobiledialer.e2eencryption;

import android.content.Context;

import com.elvalio.itelmobiledialer.database.DataHelper;

public final class E2ERequestSender {
    public static void requestBuddyNonceIfMissing(Context context, String buddyName) {
        if (E2EPacketSender.signalling != null && buddyName != null && buddyName.length() > 0) {
            DataHelper dataHelper = DataHelper.getInstance(context);
            boolean buddyKeysAvailable = dataHelper.hasSubscriberKeys(buddyName);

            // Stored keys mean no request at all; otherwise the send runs on a new thread, so the
            // caller never waits on packet building or sending.
            if (!buddyKeysAvailable) {
                Thread thread = new Thread(new BuddyNonceTask(buddyName));
                thread.start();
            }
        }

    }

    public static void requestGroupNonceIfMissing(Context context, String groupId) {
        if (E2EPacketSender.signalling != null && groupId != null && groupId.length() > 0) {
            DataHelper dataHelper = DataHelper.getInstance(context);
            boolean groupKeysAvailable = dataHelper.hasGroupKeys(groupId);

            if (!groupKeysAvailable) {
                Thread thread = new Thread(new GroupNonceTask(groupId));
                thread.start();
            }
        }

    }

    /**
     * Runnable wrapper that runs the nonce sender, which itself starts the retry thread, off the
     * calling thread.
     */
    private static final class BuddyNonceTask implements Runnable {
        private String buddyName;

        BuddyNonceTask(String buddyName) {
            this.buddyName = buddyName;
        }

        public final void run() {
            E2EPacketSender.sendBuddyNonceRequest(this.buddyName);
        }
    }

    private static final class GroupNonceTask implements Runnable {
        private String groupId;

        GroupNonceTask(String groupId) {
            this.groupId = groupId;
        }

        public final void run() {
            E2EPacketSender.sendGroupNonceRequest(this.groupId);
        }
    }
}
