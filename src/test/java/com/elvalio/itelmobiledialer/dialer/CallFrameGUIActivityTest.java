package com.elvalio.itelmobiledialer.dialer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import com.elvalio.itelmobiledialer.media.MediaState;
import com.elvalio.itelmobiledialer.signalling.SipProvider;
import com.elvalio.itelmobiledialer.testing.Engine;
import com.elvalio.itelmobiledialer.testing.SwitchPeer;
import com.elvalio.pbxdialer.R;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The in-call screen of a call the peer answered: its timer, mute, hold and hang-up, and the logged call. */
@RunWith(RobolectricTestRunner.class)
public class CallFrameGUIActivityTest {
    private Engine engine;

    @Before
    public void setUp() throws Exception {
        engine = new Engine().start();
        shadowOf(engine.app).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.CAMERA);
        assertEquals(200, engine.bob.register());
    }

    @After
    public void tearDown() throws Exception {
        MediaState.muted = false;
        engine.close();
    }

    @Test
    public void answeredCallShowsItsTimerMutesHoldsAndIsLoggedWhenHungUp() throws Exception {
        engine.broadcast(new Intent("com.elvalio.itelmobiledialer.dialerguiintent").putExtra("startcall", "1002"));
        String invite = engine.bob.awaitRequest("INVITE", 20000);
        assertNotNull(invite);
        String callId = SwitchPeer.header(invite, "Call-ID");
        Intent opened = shadowOf(engine.app).getNextStartedActivity();
        CallFrameGUIActivity screen = Robolectric.buildActivity(CallFrameGUIActivity.class, opened).setup().get();
        Engine.await(() -> screen.callInfoViews.get(callId) != null
                && screen.callInfoViews.get(callId).statusView.getText().toString().matches("00:\\d\\ds"));
        assertEquals("1002", screen.callInfoViews.get(callId).nameView.getText().toString());

        screen.findViewById(R.id.mute_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(MediaState.muted);
        screen.findViewById(R.id.call_pause_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(SipProvider.instance2.paused);
        // each call button's label keeps to one line, and the keypad shows above the call buttons, Keypad among them
        ViewGroup row = screen.findViewById(R.id.btn_container2);
        for (int i = 0; i < row.getChildCount(); i++) {
            assertEquals(1, ((TextView) ((ViewGroup) row.getChildAt(i)).getChildAt(0)).getLineCount());
        }
        screen.findViewById(R.id.dialpad_button_back).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.rl_dialpad).getVisibility());
        assertTrue(screen.findViewById(R.id.cp_two).getHeight() > 0);
        assertTrue(screen.findViewById(R.id.rl_dialpad).getBottom() <= screen.findViewById(R.id.call_controls).getTop());
        // the Keypad button hides the keypad again, freeing the call buttons
        screen.findViewById(R.id.dialpad_button_back).performClick();
        assertTrue(screen.findViewById(R.id.rl_dialpad).getVisibility() != View.VISIBLE);

        screen.findViewById(R.id.endcall_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        String bye = engine.bob.awaitRequest("BYE", 20000);
        assertNotNull(bye);
        assertEquals(callId, SwitchPeer.header(bye, "Call-ID"));
        Engine.await(() -> "0".equals(Engine.query("SELECT type FROM log WHERE number=?", "1002")));
        Engine.await(screen::isFinishing);
    }
}
