package com.elvalio.itelmobiledialer.dialer.starter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import com.elvalio.itelmobiledialer.d.RetryDefaults;
import com.elvalio.itelmobiledialer.data.DialerPrefs;
import com.elvalio.itelmobiledialer.dialer.ProfileActivity;
import com.elvalio.itelmobiledialer.dialer.RootActivity;
import com.elvalio.itelmobiledialer.dialer.StartPath;
import com.elvalio.itelmobiledialer.service.data.CommonDataLoaderService;
import com.elvalio.itelmobiledialer.service.DialerService;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;
import com.karumi.dexter.Dexter;

@RunWith(RobolectricTestRunner.class)
public class SplashScreenActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void resetRetryCount() {
        RetryDefaults.retryCount = 2;
        ReflectionHelpers.setStaticField(Dexter.class, "instance", null);
    }

    /** Opens the splash screen and answers the permission prompt it raises; returns the splash screen. */
    private SplashScreenActivity startAndAnswer(int result) throws Exception {
        shadowOf(app).clearNextStartedActivities();
        ReflectionHelpers.setStaticField(Dexter.class, "instance", null);
        ActivityController<SplashScreenActivity> splash = Robolectric.buildActivity(SplashScreenActivity.class).setup();
        answer(shadowOf(app).getNextStartedActivity(), result, false);
        return splash.get();
    }

    /** Opens the prompt screen that the intent starts and answers all it asks with result; a refusal may be asked again. */
    private void answer(Intent dexter, int result, boolean askAgain) throws Exception {
        if (dexter == null) return;
        Activity prompt = Robolectric.buildActivity(Class.forName(dexter.getComponent().getClassName()).asSubclass(Activity.class), dexter).setup().get();
        ShadowActivity.PermissionsRequest asked = shadowOf(prompt).getLastRequestedPermission();
        if (asked != null) {
            int[] results = new int[asked.requestedPermissions.length];
            Arrays.fill(results, result);
            if (result == 0) shadowOf(app).grantPermissions(asked.requestedPermissions);
            for (String p : asked.requestedPermissions) shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(p, askAgain);
            prompt.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, results);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The activities started since the last call, newest first. */
    private List<String> started() {
        List<String> names = new ArrayList<>();
        for (Intent i; (i = shadowOf(app).getNextStartedActivity()) != null; ) names.add(i.getComponent() == null ? i.getAction() : i.getComponent().getClassName());
        return names;
    }

    /** A new user grants the permissions; the services start and the default signup, automatic SIM signup, opens. */
    @Test
    public void newUserPassesPermissionsToAutoSignup() throws Exception {
        SplashScreenActivity splash = startAndAnswer(0);
        assertEquals(CommonDataLoaderService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        assertEquals(DialerService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        assertEquals(AutoSignupActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    /**
     * A first refusal (the system would show the reasons) asks again and starts nothing; allowing
     * then starts the services and one signup screen.
     */
    @Test
    public void refusalAsksAgainThenAllowGoesOnOnce() throws Exception {
        shadowOf(app).clearNextStartedActivities();
        ReflectionHelpers.setStaticField(Dexter.class, "instance", null);
        Robolectric.buildActivity(SplashScreenActivity.class).setup();
        Intent dexter = shadowOf(app).getNextStartedActivity();
        answer(dexter, -1, true);
        assertNull(shadowOf(app).getNextStartedService());
        Intent again = shadowOf(app).getNextStartedActivity();
        assertEquals(dexter.getComponent(), again.getComponent());
        assertFalse(started().contains(AutoSignupActivity.class.getName()));
        answer(again, 0, false);
        assertEquals(CommonDataLoaderService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        assertEquals(1, Collections.frequency(started(), AutoSignupActivity.class.getName()));
    }

    /** The signup screen follows RetryDefaults.retryCount: 0 is e-mail signup. */
    @Test
    public void retryCountZeroOpensEmailSignup() throws Exception {
        RetryDefaults.retryCount = 0;
        startAndAnswer(0);
        assertEquals(EmailSignupActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    /** A refusal that can't be asked again (no rationale to show) still starts the services and signup. */
    @Test
    public void permanentRefusalStillStarts() throws Exception {
        startAndAnswer(-1);
        assertEquals(CommonDataLoaderService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        assertEquals(AutoSignupActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    /** A logged-in user waits about 2 s and passes the profile gate until the profile is completed, then goes to RootActivity. */
    @Test
    public void loggedInUserPassesProfileGateThenRoot() throws Exception {
        app.getSharedPreferences("PBXDialer", 0).edit().putString("username", "1001").putString("password", "pw").commit();
        startAndAnswer(0);
        Intent gate = StartPath.awaitStarted(ProfileActivity.class);
        assertTrue(gate.getBooleanExtra("IS_PROFILE_UPDATE", false));
        DialerPrefs.putBoolean("KEY_UPDATE_PROFILE_ACTION", true);
        startAndAnswer(0);
        StartPath.awaitStarted(RootActivity.class);
    }
}
