/*
 * Shows a location message on an embedded map, with a marker at the parsed coordinates. The map
 * arrives asynchronously, so bind stores the location in the MapView tag. Both bind and onMapReady
 * call updateMarker, which draws only once both the map and a location exist.
 */
package com.elvalio.itelmobiledialer.ims.chatWindow.viewHolders;

import android.view.View;

import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.elvalio.itelmobiledialer.ims.chatWindow.ChatMessage;
import com.elvalio.itelmobiledialer.ims.chatWindow.helper.CallTypeParser;
import com.elvalio.pbxdialer.R;

public final class MapMessageViewHolder extends ChatMessageViewHolder implements com.google.android.gms.maps.OnMapReadyCallback {
    private com.google.android.gms.maps.GoogleMap googleMap;
    private MapView mapView;

    public MapMessageViewHolder(View itemView) {
        super(itemView);
        mapView = (MapView) itemView.findViewById(R.id.mapView);
        if (mapView != null) {
            // MapView needs its lifecycle calls forwarded, so it is resumed here before the map is
            // requested.
            mapView.onResume();
            mapView.getMapAsync(this);
        }
    }

    @Override
    public final void onMapReady(com.google.android.gms.maps.GoogleMap map) {
        googleMap = map;
        updateMarker();
    }

    private void updateMarker() {
        if (googleMap == null) return;

        LatLng location = (LatLng) mapView.getTag();
        if (location == null) {
            return;
        }
        // Clearing first removes the marker of whatever message this recycled holder showed
        // before.
        googleMap.clear();
        googleMap.moveCamera(com.google.android.gms.maps.CameraUpdateFactory.newLatLng(location));
        MarkerOptions markerOptions = new MarkerOptions().position(location);
        googleMap.addMarker(markerOptions);
        googleMap.getUiSettings();
    }

    @Override
    public final void bind(ChatMessage chatMessage) {
        super.bind(chatMessage);

        LatLng location = CallTypeParser.parseLocation(chatMessage.content);
        mapView.setTag(location);
        updateMarker();
    }
}
