package com.elvalio.itelmobiledialer.dialer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import com.elvalio.itelmobiledialer.testing.Engine;
import com.elvalio.pbxdialer.R;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/** Call forwarding is queried, set to a number and disabled at the switch. */
@RunWith(RobolectricTestRunner.class)
public class CallForwardingActivityTest {
    private Engine engine;

    @Before
    public void setUp() throws Exception {
        engine = new Engine().start();
    }

    @After
    public void tearDown() throws Exception {
        engine.close();
    }

    @Test
    public void forwardingIsQueriedSetAndDisabled() throws Exception {
        CallForwardingActivity screen = Robolectric.buildActivity(CallForwardingActivity.class).setup().get();
        Engine.await(() -> "".equals(screen.forwardNumber));
        assertEquals(screen.getString(R.string.call_forwarding_off), screen.statusView.getText().toString());

        screen.addButton.performClick();
        ShadowActivity.IntentForResult add = shadowOf(screen).getNextStartedActivityForResult();
        CallForwardingSetNumberActivity editor = Robolectric.buildActivity(CallForwardingSetNumberActivity.class, add.intent).setup().get();
        ((EditText) editor.findViewById(R.id.call_forwarding_number_input)).setText("1002");
        editor.findViewById(R.id.save).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Engine.await(editor::isFinishing);
        shadowOf(screen).receiveResult(add.intent, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
        assertEquals(Activity.RESULT_OK, shadowOf(editor).getResultCode());
        assertEquals("1002", screen.numberView.getText().toString());

        screen.findViewById(R.id.call_forwarding_refresh).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Engine.await(() -> "1002".equals(screen.forwardNumber));
        assertEquals(screen.getString(R.string.call_forwarding_on), screen.statusView.getText().toString());

        screen.disableButton.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Engine.await(() -> "".equals(screen.forwardNumber) && !screen.waiting);
    }
}
