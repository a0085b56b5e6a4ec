package com.elvalio.itelmobiledialer.service;

import com.elvalio.itelmobiledialer.util.ByteArray;

/**
 * Places a voice call without opening the call screen. Does nothing without signalling.
 */
final class BackgroundCallThread extends Thread {

    final DialerService service;
    final String callId;
    final String number;

    BackgroundCallThread(DialerService service, String callId, String number) {
        this.service = service;
        this.callId = callId;
        this.number = number;
    }

    @Override
    public void run() {
        if (service.signalling != null) {
            service.signalling.makeCall(callId, new ByteArray(number), false, 0);
        }
    }
}
