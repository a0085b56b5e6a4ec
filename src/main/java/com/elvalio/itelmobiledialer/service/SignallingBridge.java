package com.elvalio.itelmobiledialer.service;

import com.elvalio.itelmobiledialer.signalling.SipProvider;

/**
 * Process-wide holder of the running signalling provider, set when signalling starts.
 */
public final class SignallingBridge {

    private static final SignallingBridge instance = new SignallingBridge();
    private volatile SipProvider signalling;

    private SignallingBridge() {
    }

    public static SignallingBridge getInstance() {
        return instance;
    }

    public void setSignalling(SipProvider signalling) {
        this.signalling = signalling;
    }
}
