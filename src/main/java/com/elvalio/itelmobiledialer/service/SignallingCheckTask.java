package com.elvalio.itelmobiledialer.service;

final class SignallingCheckTask implements Runnable {
    final DialerService service;

    SignallingCheckTask(DialerService dialerService) {
        super();
        service = dialerService;
    }

    @Override
    public final void run() {
        // Silently skipped when signalling or its eventSink is not yet set.
        if (service.signalling != null && service.signalling.eventSink != null) {
            service.signalling.eventSink.postEvent(106, null);
        }
    }
}
