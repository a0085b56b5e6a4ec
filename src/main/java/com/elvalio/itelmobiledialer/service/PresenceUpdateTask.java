/*
 * Runnable that publishes the stored presence_status, or "available" when none is stored, together
 * with the service's status message through signalling.
 */
package com.elvalio.itelmobiledialer.service;

final class PresenceUpdateTask implements Runnable {
    final DialerService service;

    PresenceUpdateTask(DialerService dialerService) {
        super();
        service = dialerService;
    }

    @Override
    public final void run() {
        String string = service.preferences.getString("presence_status", "available");

        service.signalling.publishStatus(string, service.getStatusMessage());
    }
}
