package com.elvalio.itelmobiledialer.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import com.elvalio.itelmobiledialer.dialer.RootActivity;
import com.elvalio.itelmobiledialer.pushhelper.PushStickyService;
import com.elvalio.pbxdialer.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Boot autostart and the sticky restart service. */
@RunWith(RobolectricTestRunner.class)
public class AutoStartTest {

    @Test
    public void bootStartsTheAppWhenAutostartIsOn() {
        Application app = RuntimeEnvironment.getApplication();
        app.getSharedPreferences("PBXDialer", Context.MODE_PRIVATE).edit().putInt("autostart", R.id.auto_start_yes).commit();
        new AutoStart().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));

        assertEquals(RootActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void bootDoesNothingWhenAutostartIsOff() {
        Application app = RuntimeEnvironment.getApplication();
        new AutoStart().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));

        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void stickyServiceArmsItsRestart() {
        Application app = RuntimeEnvironment.getApplication();
        PushStickyService service = Robolectric.buildService(PushStickyService.class).create().get();

        assertEquals(Service.START_STICKY, service.onStartCommand(null, 0, 1));
        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        assertEquals(PushStickyService.class.getName(), shadowOf(shadowOf(alarms).getNextScheduledAlarm().operation).getSavedIntent().getComponent().getClassName());
    }
}
