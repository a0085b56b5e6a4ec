package com.elvalio.itelmobiledialer.service.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.elvalio.itelmobiledialer.data.AppDataCache;
import com.elvalio.itelmobiledialer.database.DataHelper;
import com.elvalio.itelmobiledialer.phonebook.ContactEntry;
import com.elvalio.itelmobiledialer.util.SignalBroadcaster;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The service the app starts fills the name caches from the app's database. */
@RunWith(RobolectricTestRunner.class)
public class CommonDataLoaderServiceTest {
    @Test
    public void startedServiceCachesContactAndGroupNamesAndSignals() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        DataHelper db = DataHelper.newInstance(app);
        db.saveContact(new ContactEntry("", "8801711000001", "Rahim Uddin", "", "", "8801711000001", "", ""));
        db.createGroup("g-31", "Team Dhaka", "8801711000001;8801711000002", 1, "1", 0, false);
        db.setGroupPicturePath("g-31", "/sdcard/g-31.jpg");
        final boolean[] loaded = {false};
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                loaded[0] |= intent.hasExtra(SignalBroadcaster.SignalType.CONTACT_LOADED_IN_COMMON_DATA.toString());
            }
        }, new IntentFilter(SignalBroadcaster.ACTION));

        Robolectric.buildService(CommonDataLoaderService.class, new Intent(app, CommonDataLoaderService.class))
                .create().startCommand(0, 1);
        for (int i = 0; i < 500 && !loaded[0]; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }

        assertTrue(loaded[0]);
        assertEquals("Rahim Uddin", AppDataCache.contactNames.get("8801711000001"));
        assertEquals("Team Dhaka", AppDataCache.groupNames.get("g-31"));
        assertEquals("/sdcard/g-31.jpg", AppDataCache.groupPhotos.get("g-31"));
    }
}
