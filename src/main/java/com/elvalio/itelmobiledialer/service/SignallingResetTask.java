package com.elvalio.itelmobiledialer.service;

final class SignallingResetTask implements Runnable {
    final DialerService service;

    SignallingResetTask(DialerService dialerService) {
        super();
        service = dialerService;
    }

    @Override
    public final void run() {
        // Assumes signalling and its eventSink are set; event 102 carries no payload.
        service.signalling.eventSink.postEvent(102, null);
    }
}
