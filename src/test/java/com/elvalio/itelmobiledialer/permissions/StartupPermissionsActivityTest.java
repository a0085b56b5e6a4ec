package com.elvalio.itelmobiledialer.permissions;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.provider.Settings;
import com.elvalio.itelmobiledialer.service.DialerService;
import com.elvalio.pbxdialer.R;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

/** The runtime permission screens ask, and a refusal leads on to the app's settings page. */
@RunWith(RobolectricTestRunner.class)
public class StartupPermissionsActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void asksAndARefusalOffersTheSettingsPage() {
        Intent open = new Intent(app, StartupPermissionsActivity.class)
                .putExtra("activity_opened_from", DialerService.class.getCanonicalName());
        StartupPermissionsActivity screen = Robolectric.buildActivity(StartupPermissionsActivity.class, open).setup().get();
        String[] missing = PermissionUtil.getUngrantedStartupPermissions(app);
        assertTrue(missing.length > 0);

        screen.findViewById(R.id.grant_button).performClick();
        ShadowActivity.PermissionsRequest asked = shadowOf(screen).getLastRequestedPermission();
        assertEquals(111, asked.requestCode);
        assertArrayEquals(missing, asked.requestedPermissions);
        int[] refused = new int[missing.length];
        java.util.Arrays.fill(refused, PackageManager.PERMISSION_DENIED);
        screen.onRequestPermissionsResult(111, missing, refused);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        Intent settings = shadowOf(app).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:" + app.getPackageName(), settings.getDataString());

        shadowOf(app).grantPermissions(missing);
        screen.findViewById(R.id.grant_button).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertTrue(screen.isFinishing());
        assertEquals(DialerService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }

    /** The shared dialog asks only while the permission is missing and hands the answer to the waiting caller. */
    @Test
    public void sharedDialogHandsTheAnswerToTheCaller() {
        List<String> answers = new ArrayList<>();
        AppPermissionListener listener = new AppPermissionListener() {
            @Override
            public void onPermissionGranted() {
                answers.add("granted");
            }

            @Override
            public void onPermissionRejected() {
                answers.add("rejected");
            }
        };
        PermissionDialogActivity.requestPermission(PermissionDialogActivity.PermissionType.Storage, listener);
        Intent started = shadowOf(app).getNextStartedActivity();
        PermissionDialogActivity prompt = Robolectric.buildActivity(PermissionDialogActivity.class, started).setup().get();
        String[] asked = shadowOf(prompt).getLastRequestedPermission().requestedPermissions;
        prompt.onRequestPermissionsResult(4101, asked, new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        assertTrue(prompt.isFinishing());
        shadowOf(app).clearNextStartedActivities();

        shadowOf(app).grantPermissions(asked);
        PermissionDialogActivity.requestPermission(PermissionDialogActivity.PermissionType.Storage, listener);
        assertEquals(null, shadowOf(app).getNextStartedActivity());
        assertEquals(java.util.Arrays.asList("rejected", "granted"), answers);
    }

    /** A second ask while the first prompt is open: each prompt's answer goes to its own caller. */
    @Test
    public void eachOpenPromptAnswersItsOwnCaller() {
        List<String> answers = new ArrayList<>();
        PermissionDialogActivity.requestPermission(PermissionDialogActivity.PermissionType.Storage, () -> answers.add("storage"));
        Intent first = shadowOf(app).getNextStartedActivity();
        PermissionDialogActivity.requestPermission(PermissionDialogActivity.PermissionType.Contacts, () -> answers.add("contacts"));
        Intent second = shadowOf(app).getNextStartedActivity();
        int[] granted = {PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED};
        for (Intent started : new Intent[]{first, second}) {
            PermissionDialogActivity prompt = Robolectric.buildActivity(PermissionDialogActivity.class, started).setup().get();
            prompt.onRequestPermissionsResult(4101, shadowOf(prompt).getLastRequestedPermission().requestedPermissions, granted);
        }
        assertEquals(java.util.Arrays.asList("storage", "contacts"), answers);
    }
}
