package com.elvalio.itelmobiledialer.dialer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;
import android.widget.EditText;
import android.widget.Spinner;
import com.elvalio.itelmobiledialer.signalling.SipProvider;
import com.elvalio.itelmobiledialer.signalling.StunInfo;
import com.elvalio.pbxdialer.R;
import java.io.ObjectOutputStream;
import java.util.List;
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
     * Options saves a new operator code and credentials, and the dialer re-registers with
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

    /**
     * The call-through rows (access number, language) show only when the switch provisions
     * call-through, their spinners then listing its countries and languages with the stored choice.
     */
    @Test
    public void callThroughSpinnersShowWhatTheSwitchProvisions() throws Exception {
        Options plain = Robolectric.buildActivity(Options.class).setup().get();
        assertTrue(plain.findViewById(R.id.username).isShown());
        assertFalse(plain.findViewById(R.id.access_number).isShown());
        assertFalse(plain.findViewById(R.id.language).isShown());

        StunInfo info = new StunInfo();
        info.CALLTHROUGH = true;
        info.country.addAll(List.of("Kenya", "Ghana"));
        info.accessNumbers.addAll(List.of("+254100", "+233100"));
        info.language.addAll(List.of("English", "French"));
        info.languageId.addAll(List.of("en", "fr"));
        try (ObjectOutputStream out = new ObjectOutputStream(path.app.openFileOutput("STUN_INFO.txt", 0))) {
            out.writeObject(info);
        }
        prefs.edit().putString("access", "+233100").putString("language", "fr").commit();
        Options options = Robolectric.buildActivity(Options.class).setup().get();
        Spinner access = options.findViewById(R.id.access_number);
        Spinner language = options.findViewById(R.id.language);
        assertTrue(access.isShown());
        assertEquals("Ghana", access.getSelectedItem());
        assertTrue(language.isShown());
        assertEquals("French", language.getSelectedItem());
    }
}
