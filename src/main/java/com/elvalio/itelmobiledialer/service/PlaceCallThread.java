package com.elvalio.itelmobiledialer.service;

import com.elvalio.itelmobiledialer.util.ByteArray;

/**
 * Places a new call on a worker thread: callType 0 is voice, anything else video; isConference
 * marks a call that joins a conference. Does nothing without signalling.
 */
final class PlaceCallThread extends Thread {

    final DialerService service;
    final String callId;
    final String number;
    final boolean isConference;
    final int callType;

    PlaceCallThread(DialerService service, String callId, String number, boolean isConference, int callType) {
        this.service = service;
        this.callId = callId;
        this.number = number;
        this.isConference = isConference;
        this.callType = callType;
    }

    @Override
    public void run() {
        if (service.signalling != null) {
            service.signalling.makeCall(callId, new ByteArray(number), isConference, callType);
        }
    }
}
