package com.elvalio.itelmobiledialer.bubbletone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.SharedPreferences;
import android.widget.ToggleButton;
import com.elvalio.itelmobiledialer.d.ServerConfig;
import com.elvalio.itelmobiledialer.dialer.ProfileActivity;
import com.elvalio.itelmobiledialer.service.bubble.BubbleLogin;
import com.elvalio.itelmobiledialer.service.bubble.DidHandler;
import com.elvalio.itelmobiledialer.testing.Engine;
import com.elvalio.itelmobiledialer.testing.Servers;
import com.elvalio.pbxdialer.R;
import java.net.Authenticator;
import java.net.URL;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * The Configuration tab's "all calls" toggle turns FOLLOW_ME on and off at the BubbleTone
 * service (the HTTP replacement's SOAP port) for a user whose purchased number BubbleLogin found,
 * and is refused without one.
 */
@RunWith(RobolectricTestRunner.class)
public class BubbleToneTogglerTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = app.getSharedPreferences("PBXDialer", 0);
    private Servers servers;

    @Before
    public void setUp() throws Exception {
        servers = Servers.start(app);
        prefs.edit().putString("username", "1001").putString("password", "alice-pw").commit();
    }

    @After
    public void tearDown() {
        servers.close();
    }

    private ToggleButton toggle() {
        ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class).setup().get();
        return profile.findViewById(R.id.toggle_button_all_calls_in_bubbleTone);
    }

    private static void awaitToast(String text) throws Exception {
        Engine.await(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void togglesOnAndOffForAUserWithAPurchasedNumber() throws Exception {
        servers.http.assignDid("1001", "4420000001");
        new BubbleLogin(new DidHandler(app)).login(servers.http.baseUrl() + "BubbleService.aspx", "1001", "alice-pw");
        Engine.await(() -> prefs.getString("DID_NUMBER", "").equals("4420000001"));

        ToggleButton toggle = toggle();
        assertFalse(toggle.isChecked());
        toggle.performClick();
        awaitToast(app.getString(R.string.all_calls_in_bubbletone_activation_successful));
        assertTrue(toggle.isChecked());
        assertTrue(prefs.getBoolean("IS_ALL_CALLS_IN_BUBBLETONE_ENABLED", false));
        // The authenticator the toggle set answers the BubbleTone server, and no other host.
        String[] hostPort = ServerConfig.bubbleToneAddress.split(":");
        assertNotNull(Authenticator.requestPasswordAuthentication(hostPort[0], null, Integer.parseInt(hostPort[1]),
                "https", "", "basic", new URL("https://" + ServerConfig.bubbleToneAddress + "/BubbleService.svc"), Authenticator.RequestorType.SERVER));
        assertNull(Authenticator.requestPasswordAuthentication("other.example", null, 443,
                "https", "", "basic", new URL("https://other.example/x"), Authenticator.RequestorType.SERVER));

        toggle.performClick();
        awaitToast(app.getString(R.string.all_calls_in_bubbletone_deactivation_successful));
        assertFalse(toggle.isChecked());
        assertFalse(prefs.getBoolean("IS_ALL_CALLS_IN_BUBBLETONE_ENABLED", true));
    }

    @Test
    public void isRefusedWithoutAPurchasedNumber() throws Exception {
        new BubbleLogin(new DidHandler(app)).login(servers.http.baseUrl() + "BubbleService.aspx", "1001", "alice-pw");
        Engine.await(() -> prefs.contains("DID_NUMBER"));
        assertEquals("", prefs.getString("DID_NUMBER", null));

        ToggleButton toggle = toggle();
        toggle.performClick();
        assertEquals(app.getString(R.string.the_service_is_available_for_users_with_purchased_number), ShadowToast.getTextOfLatestToast());
        assertFalse(toggle.isChecked());
        assertFalse(prefs.getBoolean("IS_ALL_CALLS_IN_BUBBLETONE_ENABLED", false));
    }
}
