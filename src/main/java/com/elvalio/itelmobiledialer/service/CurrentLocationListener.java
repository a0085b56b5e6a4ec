/*
 * Location callback held by a LocationRequestTask that writes each result to the task's service as
 * currentLocation and logs it.
 */
package com.elvalio.itelmobiledialer.service;

import android.location.Location;
import android.util.Log;

import com.google.android.gms.maps.model.LatLng;
import com.elvalio.itelmobiledialer.ims.LocationFetcher;

final class CurrentLocationListener extends LocationFetcher.LocationCallback {
    final LocationRequestTask task;

    CurrentLocationListener(LocationRequestTask locationRequestTask) {
        super();
        task = locationRequestTask;
    }

    @Override
    public final void onLocationResult(Location location) {
        // A null location clears currentLocation instead of keeping the last fix, so readers must
        // handle null.
        if (location != null) {
            // A new LatLng is built from the fix's latitude and longitude on each result, so
            // readers always see the latest answer rather than the first.
            task.service.currentLocation = new LatLng(location.getLatitude(), location.getLongitude());
            Log.w("DialerService", "MyLocation: Lat:" + task.service.currentLocation.latitude + " Long: " + task.service.currentLocation.longitude);
        } else {
            task.service.currentLocation = null;
            Log.e("DialerService", "MyLocation: is null");
        }
    }
}
