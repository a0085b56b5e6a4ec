/*
 * Reverse-geocodes the provider's stored coordinates into a one-line address on a background
 * thread. The address is built from the first result's first address line, one area name chosen by
 * priority, and the country. The result is stored in SipProvider.instance2.location and then sent
 * for the given call through provider.sendLocation three times, about one second apart. Exceptions
 * are caught and printed rather than propagated, and an empty result list ends the task without
 * storing or sending anything.
 */
package com.elvalio.itelmobiledialer.signalling;

import android.location.Address;
import android.location.Geocoder;

import com.elvalio.itelmobiledialer.signalling.session.Session;

import java.util.List;

final class AddressLookupTask implements Runnable {
    final SipProvider provider;
    final Session callInfo;

    AddressLookupTask(SipProvider provider, Session callInfo) {
        this.provider = provider;
        this.callInfo = callInfo;
    }

    @Override
    public final void run() {
        try {
            // The geocoder uses the service's current configuration locale, so place names come
            // back in the language of the device settings.
            Geocoder geocoder = new Geocoder(provider.dialerService, provider.dialerService.getResources().getConfiguration().locale);
            List<Address> addresses;

            // coordinateX is passed as the latitude and coordinateY as the longitude.
            addresses = geocoder.getFromLocation(provider.coordinateX, provider.coordinateY, 1); // Here 1 represent max location result to
            // returned

            if (addresses.size() > 0) {
                String address = addresses.get(0).getAddressLine(0);
                String locality = addresses.get(0).getLocality();
                String subLocality = addresses.get(0).getSubLocality();
                String subAdminArea = addresses.get(0).getSubAdminArea();
                String adminArea = addresses.get(0).getAdminArea();
                String country = addresses.get(0).getCountryName();

                StringBuilder temp = new StringBuilder();

                // Without a first address line nothing is stored or sent, even when locality or
                // country are known.
                if (address != null) {
                    temp.append(address);
                    // Only the most specific area present is appended, in this order:
                    // sub-locality, locality, sub-admin area, admin area. For example, with a
                    // sub-locality of "Downtown" and a country of "Canada", the result is "12 Main
                    // St, Downtown, Canada".
                    if (subLocality != null) {
                        temp.append(", ");
                        temp.append(subLocality);
                    } else if (locality != null) {
                        temp.append(", ");
                        temp.append(locality);
                    } else if (subAdminArea != null) {
                        temp.append(", ");
                        temp.append(subAdminArea);
                    } else if (adminArea != null) {
                        temp.append(", ");
                        temp.append(adminArea);
                    }

                    if (country != null) {
                        temp.append(", ");
                        temp.append(country);
                    }

                    String locationString = temp.toString();

                    SipProvider.instance2.location = locationString;
                    provider.sendLocation(temp.toString(), callInfo.callId.toString());
                    // Sends twice more at 1 s intervals; an exception during a sleep skips the
                    // remaining sends but leaves the stored location in place.
                    try {
                        Thread.sleep(1000);
                        provider.sendLocation(temp.toString(), callInfo.callId.toString());
                        Thread.sleep(1000);
                        provider.sendLocation(temp.toString(), callInfo.callId.toString());
                    } catch (Exception e) {

                        e.printStackTrace();
                    }
                }
            }
        } catch (Exception e) {

            e.printStackTrace();
        }
    }
}
