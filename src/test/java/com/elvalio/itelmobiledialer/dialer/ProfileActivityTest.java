package com.elvalio.itelmobiledialer.dialer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;
import com.elvalio.itelmobiledialer.dialer.starter.TimeWasteActivity;
import com.elvalio.pbxdialer.R;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ProfileActivityTest {
    private StartPath path;

    @Before
    public void signedUp() throws Exception {
        path = new StartPath();
        path.app.getSharedPreferences("PBXDialer", 0).edit().putString("username", "15550123456").putString("password", "pw").commit();
    }

    @After
    public void stop() throws Exception {
        path.close();
    }

    private ProfileActivity openGate() {
        Intent gate = new Intent(path.app, ProfileActivity.class).putExtra("IS_PROFILE_UPDATE", true);
        return Robolectric.buildActivity(ProfileActivity.class, gate).setup().get();
    }

    private String shownMessage() {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_text)).getText().toString();
    }

    /**
     * The profile gate refuses Done with an empty name; with a name entered (the designation
     * known) it saves the name and goes on to the sync wait.
     */
    @Test
    public void gateRefusesEmptyNameThenSavesAndGoesOn() {
        path.app.getSharedPreferences("PBXDialer", 0).edit().putString("DESIGNATION", "Engineer").commit();
        ProfileActivity gate = openGate();
        gate.findViewById(R.id.rl_done).performClick();
        assertEquals(gate.getString(R.string.pleaseEnterInfo), shownMessage());
        assertNull(shadowOf(path.app).getNextStartedActivity());
        gate.findViewById(R.id.ll_edit).performClick();
        ((EditText) gate.findViewById(R.id.et_profile_name)).setText("Ann");
        gate.findViewById(R.id.rl_done).performClick();
        assertEquals(TimeWasteActivity.class.getName(), shadowOf(path.app).getNextStartedActivity().getComponent().getClassName());
        assertEquals("Ann", path.app.getSharedPreferences("PBXDialer", 0).getString("FULL_NAME", ""));
    }

    /** A name alone does not pass while the designation is still unknown. */
    @Test
    public void nameWithoutDesignationIsHeld() {
        ProfileActivity gate = openGate();
        gate.findViewById(R.id.ll_edit).performClick();
        ((EditText) gate.findViewById(R.id.et_profile_name)).setText("Ann");
        gate.findViewById(R.id.rl_done).performClick();
        assertEquals(gate.getString(R.string.pleaseEnterInfo), shownMessage());
        assertNull(shadowOf(path.app).getNextStartedActivity());
    }
}
