package com.elvalio.itelmobiledialer.ims.chatWindow.helper;

import android.content.Context;

import com.elvalio.itelmobiledialer.util.ActivityLifecycleTracker;
import com.elvalio.itelmobiledialer.util.DialerUtils;

/**
 * State of the open chat window, set by the chat screen and read by message handlers and the
 * chat's helpers: whether it is in front, the kind of chat, and the peer and encryption state it
 * shows. active and chatActive are set while a group chat is in front.
 */
public final class ActivityTracker {
    /** Whether a chat window is in front. */
    public static volatile boolean inFront;
    public static volatile boolean active;
    public static volatile boolean chatActive;
    public static volatile boolean visible;
    public static volatile boolean isGroupChat;
    public static volatile boolean isSecretChat;
    public static volatile boolean isSmokeChat;
    public static volatile boolean isEncrypted;
    public static volatile boolean hasHeaderRow;
    /** Number or group id of the open chat. */
    public static volatile String chatNumber;
    /** is_encrypted state of the open chat. */
    public static volatile int encryptionState;

    private ActivityTracker() {
    }

    public static Context getCurrentActivity() {
        return ActivityLifecycleTracker.getCurrentContext();
    }

    /** Whether the active chat window shows number or peer with this encryption state. */
    public static boolean isChatActive(String number, String peer, int encryption) {
        return inFront && encryption == encryptionState && (sameNumber(number) || sameNumber(peer));
    }

    /** Whether the active chat window shows this sender (a one-to-one chat when groupId is empty). */
    public static boolean matches(String number, String groupId, int encryption) {
        boolean group = groupId != null && groupId.length() > 0;
        return inFront && group == isGroupChat && encryption == encryptionState
                && sameNumber(group ? groupId : number);
    }

    private static boolean sameNumber(String number) {
        String current = chatNumber;
        return number != null && current != null
                && DialerUtils.normalizeDialedNumber(number).equals(DialerUtils.normalizeDialedNumber(current));
    }
}
