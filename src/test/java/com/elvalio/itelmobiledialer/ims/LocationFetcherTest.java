package com.elvalio.itelmobiledialer.ims;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import androidx.recyclerview.widget.RecyclerView;
import com.elvalio.itelmobiledialer.ims.chatWindow.ChatWindowActivity;
import com.elvalio.itelmobiledialer.ims.chatWindow.bottomFragments.BottomFragmentTest;
import com.elvalio.itelmobiledialer.testing.Engine;
import com.elvalio.pbxdialer.R;
import com.google.android.gms.maps.model.LatLng;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * A asks B for a location and shares its own; the shared one shows as a map of that point. A tap on
 * B's request offers to share.
 */
@RunWith(RobolectricTestRunner.class)
public class LocationFetcherTest {

    @Test
    public void locationIsAskedSharedAndShownOnAMap() throws Exception {
        try (Engine engine = new Engine().start()) {
            engine.bob.register();
            shadowOf(engine.app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                    Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            LocationManager locations = (LocationManager) engine.app.getSystemService(Context.LOCATION_SERVICE);
            shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
            ChatWindowActivity window = BottomFragmentTest.openChat(engine);

            window.findViewById(R.id.ivLocationShare).performClick();
            ShadowDialog.getLatestDialog().findViewById(R.id.askLocation).performClick();
            assertNotNull(BottomFragmentTest.awaitMessage(engine, "askLocation:{{{1001||"));

            window.findViewById(R.id.ivLocationShare).performClick();
            Dialog options = ShadowDialog.getLatestDialog();
            options.findViewById(R.id.shareLocation).performClick();
            shadowOf(android.os.Looper.getMainLooper()).idle();
            Location here = new Location(LocationManager.GPS_PROVIDER);
            here.setLatitude(23.81);
            here.setLongitude(90.41);
            here.setTime(System.currentTimeMillis());
            shadowOf(locations).simulateLocation(here);
            assertNotNull(BottomFragmentTest.awaitMessage(engine, "location:{{23.81,90.41}}"));

            RecyclerView messages = window.findViewById(R.id.rvMessages);
            Engine.await(() -> messages.getAdapter().getItemCount() >= 2);
            // the location row is a map view that holds the shared point (the ask row above is an icon)
            messages.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
            messages.layout(0, 0, 480, 2000);
            View map = null;
            for (int i = 0; i < messages.getChildCount() && map == null; i++) {
                map = messages.getChildAt(i).findViewById(R.id.mapView);
            }
            assertNotNull(map);
            assertEquals(new LatLng(23.81, 90.41), map.getTag());
        }
    }

    @Test
    public void tapOnAReceivedRequestAsksToShare() throws Exception {
        try (Engine engine = new Engine().start()) {
            engine.bob.register();
            shadowOf(engine.app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            engine.bob.sendMessage("1001", "ask41", "askLocation:{{{1002||1700000000.0}}}");
            ChatWindowActivity window = BottomFragmentTest.openChat(engine);
            RecyclerView messages = window.findViewById(R.id.rvMessages);
            // the request is the newest row, at the bottom
            Engine.await(() -> Engine.query("SELECT _id FROM messages WHERE callerid='ask41'") != null
                    && String.valueOf(messages.getAdapter().getItemCount()).equals(Engine.query("SELECT count(*) FROM messages WHERE number='1002'")));
            messages.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
            messages.layout(0, 0, 480, 2000);
            messages.getChildAt(messages.getChildCount() - 1).findViewById(R.id.ivPreview).performClick();
            shadowOf(android.os.Looper.getMainLooper()).idle();
            assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.allowLocation));
        }
    }
}
