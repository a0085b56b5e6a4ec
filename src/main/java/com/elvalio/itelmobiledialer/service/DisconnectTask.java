/*
 * Runnable that tells the service's signalling to send a closed status; signalling must be set
 * before it runs.
 */
package com.elvalio.itelmobiledialer.service;

final class DisconnectTask implements Runnable {
    final DialerService service;

    DisconnectTask(DialerService dialerService) {
        super();
        service = dialerService;
    }

    @Override
    public final void run() {
        service.signalling.sendClosedStatus();
    }
}
