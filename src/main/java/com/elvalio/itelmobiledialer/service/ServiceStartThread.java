/*
 * Starts the signalling provider on its own thread, and does nothing if the service has no
 * signalling object yet.
 */
package com.elvalio.itelmobiledialer.service;

final class ServiceStartThread extends Thread {

    final DialerService service;

    ServiceStartThread(DialerService service) {
        this.service = service;
    }

    @Override
    public void run() {
        if (service.signalling != null){
            service.signalling.startProvider();
        }
    }
}
