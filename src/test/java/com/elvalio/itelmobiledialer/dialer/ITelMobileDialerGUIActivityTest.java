package com.elvalio.itelmobiledialer.dialer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import com.elvalio.itelmobiledialer.calllog.CallLogActivity;
import com.elvalio.itelmobiledialer.testing.Engine;
import com.elvalio.itelmobiledialer.testing.SwitchPeer;
import com.elvalio.pbxdialer.R;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The dialpad opened from the Calls tab places a call through DialerService to the switch. */
@RunWith(RobolectricTestRunner.class)
public class ITelMobileDialerGUIActivityTest {
    private Engine engine;

    @Before
    public void setUp() throws Exception {
        engine = new Engine().start();
        assertEquals(200, engine.bob.register());
    }

    @After
    public void tearDown() throws Exception {
        engine.close();
    }

    @Test
    public void dialledNumberReachesThePeerAndTheCallScreenOpens() throws Exception {
        CallLogActivity calls = Robolectric.buildActivity(CallLogActivity.class).setup().get();
        calls.findViewById(R.id.dialpad_button).performClick();
        Intent opened = shadowOf(calls).getNextStartedActivity();
        assertEquals(ITelMobileDialerGUIActivity.class.getName(), opened.getComponent().getClassName());
        ITelMobileDialerGUIActivity dialpad = Robolectric.buildActivity(ITelMobileDialerGUIActivity.class, opened).setup().get();
        // its own header stands at the top: no action bar over it
        assertNull(dialpad.getSupportActionBar());
        for (int key : new int[]{R.id.button_1, R.id.button_0, R.id.button_0, R.id.button_2}) {
            dialpad.findViewById(key).performClick();
        }
        assertEquals("1002", dialpad.numberView.getText().toString());
        dialpad.findViewById(R.id.call).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        String invite = engine.bob.awaitRequest("INVITE", 20000);
        assertNotNull(invite);
        assertTrue(SwitchPeer.header(invite, "From").startsWith("<sip:1001@"));
        Intent screen = shadowOf(engine.app).getNextStartedActivity();
        assertEquals(CallFrameGUIActivity.class.getName(), screen.getComponent().getClassName());
        assertEquals("1002", screen.getStringExtra("number"));
        assertEquals(SwitchPeer.header(invite, "Call-ID"), screen.getStringExtra("callid"));
    }

    /** Without a RootActivity parent, the end-call key and a copy of a right-to-left selection keep the dialpad up. */
    @Test
    public void endKeyAndBackwardSelectionCopyOnDialpadFromCallsTab() {
        ITelMobileDialerGUIActivity dialpad = Robolectric.buildActivity(ITelMobileDialerGUIActivity.class).setup().get();
        assertTrue(dialpad.onKeyDown(KeyEvent.KEYCODE_ENDCALL, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENDCALL)));
        dialpad.numberView.setText("1002");
        dialpad.numberView.setSelection(3, 1);
        dialpad.numberView.performLongClick();
        shadowOf(dialpad.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.copy_button).performClick();
        ClipboardManager clipboard = (ClipboardManager) dialpad.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("00", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }
}
