package com.elvalio.itelmobiledialer.e2eencryption;

import java.util.HashMap;

public final class E2ESessionState {
    public static String authToken;
    public static String userId;
    public static String deviceKey;
    public static HashMap<String, Thread> pendingThreads = new HashMap<>();

    /**
     * This user's own keys, as the key server hands them out to its buddies: messages sent to it
     * are encrypted with its seed and public key, so they decrypt with them.
     */
    public static void useOwnKeys(KeyBundle keys) {
        userId = keys.seed;
        authToken = keys.seed;
        deviceKey = keys.publicKey;
    }

}
