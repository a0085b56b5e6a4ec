package com.elvalio.itelmobiledialer.service;

final class SignallingCheckTask implements Runnable {
    final DialerService service;

    SignallingCheckTask(DialerService dialerService) {
        super();
        service = dialerService;
    }

    @Override
    public final void run() {
        // Silently skipped when signalling or its audioSink is not yet set.
        if (service.signalling != null && service.signalling.audioSink != null) {
            service.signalling.audioSink.postEvent(106, null);
        }
    }
}
