package com.elvalio.itelmobiledialer.dialer.starter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import com.elvalio.itelmobiledialer.dialer.ConsoleSession;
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
public class SignupActivityWithSMSTest {
    private StartPath path;

    @Before
    public void start() throws Exception {
        path = new StartPath().startDialer();
    }

    @After
    public void stop() throws Exception {
        path.close();
    }

    /** Signup by phone number; the PIN SMS from the operator is read, verified, and the profile gate opens. */
    @Test
    public void pinSmsCompletesSignup() throws Exception {
        // the SIM's country gives the dialing code the typed number is checked against
        shadowOf(path.app.getSystemService(TelephonyManager.class)).setSimCountryIso("us");
        SignupActivityWithSMS activity = Robolectric.buildActivity(SignupActivityWithSMS.class).setup().get();
        ((EditText) activity.findViewById(R.id.signUpId)).setText("2025550143");
        activity.onSignUp(null);
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_yes_btn).performClick();
        String phone = ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.signup_number)).getText().toString().replaceAll("\\D", "");
        StartPath.await(() -> path.servers.switchServer.messageFor(phone) != null);
        // the switch's answer acknowledges the request: at the next tick the code form replaces the waiting dialog
        StartPath.await(() -> activity.confirmLayout.getVisibility() == View.VISIBLE);
        assertFalse("the waiting dialog still covers the code form", ShadowDialog.getLatestDialog().isShowing());
        Intent sms = new Intent("android.provider.Telephony.SMS_RECEIVED")
                .putExtra("pdus", new Object[]{ConsoleSession.pdu(activity.getString(R.string.signup_sms_token), path.servers.switchServer.messageFor(phone))})
                .putExtra("format", "3gpp");
        shadowOf(path.app).grantPermissions("android.permission.BROADCAST_SMS");
        path.app.sendBroadcast(sms);
        assertTrue(StartPath.awaitStarted(ProfileActivity.class).getBooleanExtra("IS_PROFILE_UPDATE", false));
    }

    /** A number too short to be a phone number is refused with an alert, before anything is sent. */
    @Test
    public void impossibleNumberIsRefused() {
        SignupActivityWithSMS activity = Robolectric.buildActivity(SignupActivityWithSMS.class).setup().get();
        ((EditText) activity.findViewById(R.id.signUpId)).setText("123");
        activity.onSignUp(null);
        TextView alert = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertEquals(activity.getString(R.string.phone_number_is_not_valid), alert.getText().toString());
    }
}
