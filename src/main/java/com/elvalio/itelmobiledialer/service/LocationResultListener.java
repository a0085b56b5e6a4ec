/*
 * Callback that turns a fetched location into a message on the requesting task's call. A null
 * location sends nothing.
 */
package com.elvalio.itelmobiledialer.service;

import android.location.Location;

import com.google.android.gms.maps.model.LatLng;
import com.elvalio.itelmobiledialer.ims.LocationFetcher;

final class LocationResultListener extends LocationFetcher.LocationCallback {

  final LocationRequestRunnable task;

  LocationResultListener(final LocationRequestRunnable task) {
    super();
    this.task = task;
  }

  @Override
  public final void onLocationResult(final Location location) {
    if (location != null) {
      LatLng llatlng = new LatLng(location.getLatitude(), location.getLongitude());
      double lat = llatlng.latitude;
      double lng = llatlng.longitude;
      // For latitude 12.5 and longitude 77.25, the message is location:{{12.5,77.25}}.
      String message = "location:{{" + lat + ',' + lng + "}}";

      // The 0L argument, together with the task's flag and type, goes to signalling unchanged.
      this.task.service.signalling.sendMessage(task.callId, message, this.task.flag, 0L, this.task.type);
    }
  }
}
