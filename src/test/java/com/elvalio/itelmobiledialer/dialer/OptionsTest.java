package com.elvalio.itelmobiledialer.dialer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;
import android.widget.EditText;
import com.elvalio.itelmobiledialer.signalling.SipProvider;
import com.elvalio.pbxdialer.R;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class OptionsTest {
    private StartPath path;
    private SharedPreferences prefs;

    @Before
    public void registered() throws Exception {
        path = new StartPath();
        path.servers.switchServer.addAccount("1001", "pw");
        prefs = path.app.getSharedPreferences("PBXDialer", 0);
        prefs.edit().putString("username", "1001").putString("password", "pw").putString("op_code", "100").commit();
        Options.opCodeChanged = false;
    }

    @After
    public void stop() throws Exception {
        path.close();
    }

    private void type(Options options, int id, String text) {
        ((EditText) options.findViewById(id)).setText(text);
    }

    /**
     * Job 11: Options saves a new operator code and credentials, and the dialer re-registers with
     * them at once (the switch refuses the new, unknown user).
     */
    @Test
    public void savesOperatorCodeAndReRegisters() throws Exception {
        path.startDialer();
        StartPath.await(() -> SipProvider.registered);
        Options options = Robolectric.buildActivity(Options.class).setup().get();
        type(options, R.id.operator_code, "200");
        type(options, R.id.username, "1009");
        type(options, R.id.password, "new-pw");
        options.onOk(null);
        assertEquals("200", prefs.getString("op_code", ""));
        assertEquals("new-pw", prefs.getString("password", ""));
        assertTrue(Options.opCodeChanged);
        StartPath.await(() -> !SipProvider.registered);
    }

    /** Blank credentials or operator code are refused and nothing is stored. */
    @Test
    public void blankFieldsAreRefused() {
        Options options = Robolectric.buildActivity(Options.class).setup().get();
        type(options, R.id.password, "");
        options.onOk(null);
        assertEquals(options.getString(R.string.blank_user_pass_alert), ShadowToast.getTextOfLatestToast());
        type(options, R.id.password, "pw");
        type(options, R.id.operator_code, "");
        options.onOk(null);
        assertEquals(options.getString(R.string.blank_operator_code_alert), ShadowToast.getTextOfLatestToast());
        assertEquals("100", prefs.getString("op_code", ""));
    }
}
