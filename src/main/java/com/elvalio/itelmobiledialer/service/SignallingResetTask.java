package com.elvalio.itelmobiledialer.service;

final class SignallingResetTask implements Runnable {
    final DialerService service;

    SignallingResetTask(DialerService dialerService) {
        super();
        service = dialerService;
    }

    @Override
    public final void run() {
        // Assumes signalling and its audioSink are set; event 102 carries no payload.
        service.signalling.audioSink.postEvent(102, null);
    }
}
