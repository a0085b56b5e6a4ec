/*
 * Runnable that starts a LocationFetcher request whose answer CurrentLocationListener stores on
 * the service, throttled through service.lastLocationRequest.
 */
package com.elvalio.itelmobiledialer.service;

import com.elvalio.itelmobiledialer.ims.LocationFetcher;

final class LocationRequestTask implements Runnable {
    final DialerService service;

    LocationRequestTask(DialerService dialerService) {
        super();
        service = dialerService;
    }

    @Override
    public final void run() {
        // Request the location at most once every 25 seconds
        if (System.currentTimeMillis() - service.lastLocationRequest < 25000) {
            return;
        }
        // The timestamp is set before the fetch starts, so a request that never answers still
        // blocks new ones for 25 seconds.
        service.lastLocationRequest = System.currentTimeMillis();

        (new LocationFetcher()).getLocation(service, new CurrentLocationListener(this));
    }
}
