package com.elvalio.itelmobiledialer.dialer.starter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;
import com.elvalio.itelmobiledialer.backup.BackupInFirstRunActivity;
import com.elvalio.itelmobiledialer.dialer.StartPath;
import com.elvalio.pbxdialer.R;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {
    private StartPath path;

    @Before
    public void start() throws Exception {
        path = new StartPath();
        path.servers.switchServer.addAccount("1001", "secret");
        path.startDialer();
    }

    @After
    public void stop() throws Exception {
        path.close();
    }

    /** The switch accepts the login; the password is stored and the first-run restore screen opens. */
    @Test
    public void loginStoresPasswordAndOpensRestore() throws Exception {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.username)).setText("1001");
        ((EditText) activity.findViewById(R.id.password)).setText("secret");
        activity.onClick(null);
        StartPath.awaitStarted(BackupInFirstRunActivity.class);
        assertEquals("secret", path.app.getSharedPreferences("PBXDialer", 0).getString("password", ""));
    }

    /** A user the switch refuses gets the login-failed message and stays on the screen. */
    @Test
    public void refusedLoginShowsError() throws Exception {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.username)).setText("2999");
        ((EditText) activity.findViewById(R.id.password)).setText("secret");
        activity.onClick(null);
        StartPath.await(() -> activity.progressDialog == null);
        assertEquals(activity.getString(R.string.login_falied), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertFalse(activity.isFinishing());
        assertNull(shadowOf(path.app).getNextStartedActivity());
    }

    /** An empty user name is refused on the screen; nothing is stored or sent to the dialer. */
    @Test
    public void emptyUsernameIsRefusedBeforeSending() {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.username)).setText(" ");
        ((EditText) activity.findViewById(R.id.password)).setText("secret");
        activity.onClick(null);
        assertEquals(activity.getString(R.string.username_cannot_be_empty), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertNull(path.app.getSharedPreferences("PBXDialer", 0).getString("TEMP_PIN", null));
    }
}
