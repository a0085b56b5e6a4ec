package com.elvalio.itelmobiledialer.ims.chatWindow.helper;

/**
 * The number a contact card in a chat asked to chat with, kept while that chat opens.
 */
public final class ChatTargetTracker {
    static volatile String target;

    private ChatTargetTracker() {
    }

    public static void reset() {
        target = null;
    }

    public static void setTarget(String number) {
        target = number;
    }
}
