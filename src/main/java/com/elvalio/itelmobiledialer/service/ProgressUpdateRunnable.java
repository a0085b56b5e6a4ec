/*
 * When run, reports a progress of 100, with a null second argument, to the service's signalling
 * event sink.
 */
package com.elvalio.itelmobiledialer.service;

final class ProgressUpdateRunnable implements Runnable {

    final DialerService service;

    ProgressUpdateRunnable(DialerService service) {
        this.service = service;
    }

    @Override
    public void run() {
        service.signalling.eventSink.updateProgress(
                100, null);
    }
}
