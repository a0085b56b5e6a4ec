package com.elvalio.itelmobiledialer.service.mute;

/**
 * Receives the phone/e-mail verification replies (types 46 and 48) that service.SignupManager
 * takes off the signalling channel; service.signup.VerificationManager handles them.
 */
public interface VerificationCallback {
    void handleResponse(byte[] data);
}
