package com.elvalio.itelmobiledialer.pushhelper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.provider.Settings;
import android.view.View;
import com.elvalio.itelmobiledialer.dialer.SettingsActivity;
import com.elvalio.pbxdialer.R;
import java.util.Locale;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

/** The OEM auto-start and pop-up permission helpers, offered from Settings on the devices that have those screens. */
@RunWith(RobolectricTestRunner.class)
public class VendorPermissionDialogTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final ComponentName autoStart = new ComponentName("com.miui.securitycenter",
            "com.miui.permcenter.autostart.AutoStartManagementActivity");

    @Test
    public void settingsOpenTheVendorAutoStartAndPopUpScreens() {
        ReflectionHelpers.setStaticField(Build.class, "BRAND", "Xiaomi");
        ReflectionHelpers.setStaticField(Build.class, "MODEL", "Redmi 3S");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(autoStart);
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();

        settings.findViewById(R.id.ll_push).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("XIAOMI", shadowOf(dialog).getTitle().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(autoStart, shadowOf(app).getNextStartedActivity().getComponent());
        assertFalse(app.getSharedPreferences("PBXDialer", 0).getBoolean("key_is_first_run_protected", true));

        settings.findViewById(R.id.ll_popupwindow_settings).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        Intent details = shadowOf(app).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, details.getAction());
        assertEquals("package:" + app.getPackageName(), details.getDataString());
    }

    @Test
    public void listedBrandWithoutItsScreenIsOfferedNothing() {
        ReflectionHelpers.setStaticField(Build.class, "BRAND", "Xiaomi");
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();

        assertEquals(View.GONE, settings.findViewById(R.id.ll_push).getVisibility());
        new VendorPermissionDialog().showVendorDialog(settings);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void turkishLocaleStillOffersTheVendorScreen() {
        Locale locale = Locale.getDefault();
        Locale.setDefault(new Locale("tr", "TR"));
        try {
            ReflectionHelpers.setStaticField(Build.class, "BRAND", "Xiaomi");
            shadowOf(app.getPackageManager()).addActivityIfNotPresent(autoStart);
            SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();

            assertEquals(View.VISIBLE, settings.findViewById(R.id.ll_push).getVisibility());
            settings.findViewById(R.id.ll_push).performClick();
            assertEquals("XIAOMI", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        } finally {
            Locale.setDefault(locale);
        }
    }
}
