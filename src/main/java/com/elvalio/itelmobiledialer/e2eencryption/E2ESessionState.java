package com.elvalio.itelmobiledialer.e2eencryption;

import java.util.HashMap;

public final class E2ESessionState {
    public static String authToken;
    public static String userId;
    public static String deviceKey;
    public static HashMap<String, Thread> pendingThreads = new HashMap<>();

}
