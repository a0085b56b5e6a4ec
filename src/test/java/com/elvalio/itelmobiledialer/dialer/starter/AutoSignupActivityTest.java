package com.elvalio.itelmobiledialer.dialer.starter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.AccountManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import com.elvalio.itelmobiledialer.dialer.ProfileActivity;
import com.elvalio.itelmobiledialer.dialer.StartPath;
import com.elvalio.pbxdialer.R;
import java.time.Duration;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AutoSignupActivityTest {
    private StartPath path;

    @Before
    public void startSwitch() throws Exception {
        path = new StartPath();
    }

    @After
    public void stop() throws Exception {
        path.close();
    }

    /**
     * The configuration SMS goes to the signup number; once the carrier has handed it to
     * the switch, the signup request is answered with this phone's account, whose credentials are
     * stored and whose phone account is added, and the profile gate opens.
     */
    @Test
    public void simSignupStoresCredentialsAndOpensProfile() throws Exception {
        path.startDialer();
        AutoSignupActivity activity = Robolectric.buildActivity(AutoSignupActivity.class).setup().get();
        activity.findViewById(R.id.signup_button).performClick();
        Intent sms = shadowOf(path.app).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        assertEquals("sms:+15550100100", sms.getDataString());
        String text = sms.getStringExtra("sms_body");
        assertTrue(text.startsWith("REVEPBX configuration="));
        path.servers.switchServer.receiveSms("+15550123456", text);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        Intent profile = StartPath.awaitStarted(ProfileActivity.class);
        assertTrue(profile.getBooleanExtra("IS_PROFILE_UPDATE", false));
        SharedPreferences prefs = path.app.getSharedPreferences("PBXDialer", 0);
        assertEquals("+15550123456", prefs.getString("username", ""));
        assertTrue(prefs.getString("password", "").length() > 0);
        // the phone's account that the contacts sync adapter syncs
        assertEquals("+15550123456", AccountManager.get(path.app).getAccountsByType(path.app.getPackageName())[0].name);
    }

    /** Before the dialer is ready, Sign up only says so and sends nothing. */
    @Test
    public void signupWaitsForTheDialer() {
        AutoSignupActivity activity = Robolectric.buildActivity(AutoSignupActivity.class).setup().get();
        activity.findViewById(R.id.signup_button).performClick();
        assertEquals(activity.getString(R.string.dialer_not_ready), ShadowToast.getTextOfLatestToast());
        assertEquals(null, shadowOf(path.app).getNextStartedActivity());
    }
}
