/*
 * Turns a location fix into chat text. It takes a Location from LocationFetcher and builds a
 * location:{{lat,lng}} string. It hands that string to the sender that started the permission
 * request, reached through listener.task.sender.
 */
package com.elvalio.itelmobiledialer.ims.chatWindow.messageSender;

import android.location.Location;

import com.google.android.gms.maps.model.LatLng;
import com.elvalio.itelmobiledialer.ims.LocationFetcher;
import com.elvalio.itelmobiledialer.util.ResourceHelper;
import com.elvalio.pbxdialer.R;

final class LocationResultHandler extends LocationFetcher.LocationCallback {
    final StoragePermissionListener listener;

    LocationResultHandler(final StoragePermissionListener listener) {
        this.listener = listener;
    }

    @Override
    public final void onLocationResult(Location location) {
        // A null fix means no position was found, so the sender shows an error and nothing is
        // inserted.
        if (null == location) {
            MessageSender.showError(this.listener.task.sender, ResourceHelper.getString(R.string.could_not_determine_current_location));
            return;
        }

        LatLng latLng = new LatLng(location.getLatitude(), location.getLongitude());
        // Example: latitude 23.5 and longitude 90.25 give location:{{23.5,90.25}}.
        final String messageString = "location:{{" + latLng.latitude + "," + latLng.longitude + '}' + '}';
        // The string is inserted into the sender's text rather than sent here.
        this.listener.task.sender.insertText(messageString);
    }
}
