/*
 * Runnable that posts event 101 with the stored TEMP_PIN, or "" when none is stored, to
 * signalling's eventSink; both must be set.
 */
package com.elvalio.itelmobiledialer.service;

final class TempPinTask implements Runnable {
    final DialerService service;

    TempPinTask(DialerService dialerService) {
        super();
        service = dialerService;
    }

    @Override
    public final void run() {
        service.signalling.eventSink.postEvent(101, service.preferences.getString("TEMP_PIN", ""));
    }
}
