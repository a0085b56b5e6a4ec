package com.elvalio.itelmobiledialer.dialer.starter;

import static org.junit.Assert.assertTrue;

import android.widget.EditText;
import com.elvalio.itelmobiledialer.dialer.ProfileActivity;
import com.elvalio.itelmobiledialer.dialer.StartPath;
import com.elvalio.pbxdialer.R;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class EmailSignupActivityTest {
    private StartPath path;

    @Before
    public void start() throws Exception {
        path = new StartPath().startDialer();
    }

    @After
    public void stop() throws Exception {
        path.close();
    }

    /** Create an account by e-mail; the code the switch mails activates it and the profile gate opens. */
    @Test
    public void emailSignupActivatesWithMailedCode() throws Exception {
        EmailSignupActivity activity = Robolectric.buildActivity(EmailSignupActivity.class).setup().get();
        activity.openCreateAccountPage(null);
        ((EditText) activity.findViewById(R.id.signUpEmail)).setText("ann@example.org");
        activity.onSignUp(null);
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_yes_btn).performClick();
        StartPath.await(() -> path.servers.switchServer.messageFor("ann@example.org") != null);
        String pin = path.servers.switchServer.messageFor("ann@example.org").replaceAll("\\D", "");
        ((EditText) activity.findViewById(R.id.signupPassword)).setText(pin);
        activity.onActivate(null);
        assertTrue(StartPath.awaitStarted(ProfileActivity.class).getBooleanExtra("IS_PROFILE_UPDATE", false));
    }
}
