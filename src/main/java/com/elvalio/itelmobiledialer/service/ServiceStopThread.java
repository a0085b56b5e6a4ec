/*
 * Stops the signalling provider on its own thread, and does nothing if the service has no
 * signalling object.
 */
package com.elvalio.itelmobiledialer.service;

final class ServiceStopThread extends Thread {

    final DialerService service;

    ServiceStopThread(DialerService service) {
        this.service = service;
    }

    @Override
    public void run() {
        if (service.signalling != null){
            service.signalling.stopProvider();
        }
    }
}
