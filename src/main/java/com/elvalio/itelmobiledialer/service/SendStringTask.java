package com.elvalio.itelmobiledialer.service;

final class SendStringTask implements Runnable {
    final String message;
    final DialerService service;

    SendStringTask(DialerService dialerService, String string) {
        super();
        service = dialerService;
        message = string;
    }

    @Override
    public final void run() {
        // The message is dropped, not queued, when signalling or its eventSink is null.
        if (service.signalling != null && service.signalling.eventSink != null) {
            service.signalling.eventSink.postMessage(message);
        }
    }
}
