/*
 * Runnable that starts a location fetch against the service and hands the result to a
 * LocationResultListener. The listener reads callId, flag and type back from this task, so these
 * values reach the message that sends the location.
 */
package com.elvalio.itelmobiledialer.service;

import com.elvalio.itelmobiledialer.ims.LocationFetcher;

final class LocationRequestRunnable implements Runnable {

  final DialerService service;
  final String callId;
  final boolean flag;
  final int type;

  LocationRequestRunnable(final DialerService service, final String callId, final boolean flag, final int type) {
    this.service = service;
    this.callId = callId;
    this.flag = flag;
    this.type = type;
  }

  @Override
  public final void run() {
    LocationResultListener locationResult = new LocationResultListener(this);
    LocationFetcher myLocation = new LocationFetcher();
    myLocation.getLocation(this.service, locationResult);
  }
}
