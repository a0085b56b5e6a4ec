package com.elvalio.itelmobiledialer.ims;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * Gets this device's current location once from the platform's GPS and network providers. The first
 * fix wins; when none comes within TIMEOUT_MS, or no provider is enabled, the newest last known
 * fix is handed on, or null when there is none or location permission is missing.
 */
public final class LocationFetcher {
    static final long TIMEOUT_MS = 20000;
    private static final String TAG = "LocationFetcher";

    /** Receives the location, or null when it could not be determined. */
    public abstract static class LocationCallback {
        public abstract void onLocationResult(Location location);
    }

    private LocationManager locationManager;
    private LocationCallback callback;
    private final List<LocationListener> listeners = new ArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean done;

    private final Runnable timeout = new Runnable() {
        @Override
        public void run() {
            deliver(lastKnownLocation());
        }
    };

    public void getLocation(Context context, LocationCallback locationCallback) {
        callback = locationCallback;
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        try {
            for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
                if (locationManager.isProviderEnabled(provider)) {
                    LocationListener listener = new LocationListener() {
                        @Override
                        public void onLocationChanged(Location location) {
                            deliver(location);
                        }

                        @Override
                        public void onStatusChanged(String provider, int status, Bundle extras) {
                        }

                        @Override
                        public void onProviderEnabled(String provider) {
                        }

                        @Override
                        public void onProviderDisabled(String provider) {
                        }
                    };
                    listeners.add(listener);
                    locationManager.requestLocationUpdates(provider, 0, 0, listener, Looper.getMainLooper());
                }
            }
        } catch (SecurityException e) {
            Log.e(TAG, "no location permission", e);
            deliver(null);
            return;
        }
        if (listeners.isEmpty()) {
            deliver(lastKnownLocation());
        } else {
            handler.postDelayed(timeout, TIMEOUT_MS);
        }
    }

    /** The newest last known fix of the GPS and network providers, or null. */
    private Location lastKnownLocation() {
        Location best = null;
        try {
            for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
                Location location = locationManager.getLastKnownLocation(provider);
                if (location != null && (best == null || location.getTime() > best.getTime())) {
                    best = location;
                }
            }
        } catch (SecurityException | IllegalArgumentException e) {
            Log.e(TAG, "no last known location", e);
        }
        return best;
    }

    /** Hands on the first result only and stops listening. */
    private synchronized void deliver(Location location) {
        if (done) {
            return;
        }
        done = true;
        handler.removeCallbacks(timeout);
        for (LocationListener listener : listeners) {
            locationManager.removeUpdates(listener);
        }
        callback.onLocationResult(location);
    }
}
