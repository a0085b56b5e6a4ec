package com.elvalio.itelmobiledialer.dialer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.Looper;
import com.elvalio.itelmobiledialer.testing.Engine;
import com.elvalio.itelmobiledialer.testing.SwitchPeer;
import com.elvalio.pbxdialer.R;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** During a call, a number typed in the add-call picker is called as well. */
@RunWith(RobolectricTestRunner.class)
public class CallProgressingContactPickerActivityTest {
    private Engine engine;
    private SwitchPeer carol;

    @Before
    public void setUp() throws Exception {
        engine = new Engine();
        engine.servers.switchServer.addAccount("1003", "carol-pw");
        carol = new SwitchPeer(engine.servers, "1003", "carol-pw");
        engine.start();
        assertEquals(200, engine.bob.register());
        assertEquals(200, carol.register());
        shadowOf(engine.app).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_PHONE_STATE, Manifest.permission.CAMERA);
    }

    @After
    public void tearDown() throws Exception {
        carol.close();
        engine.close();
    }

    @Test
    public void typedNumberIsAddedToTheCall() throws Exception {
        engine.broadcast(new Intent("com.elvalio.itelmobiledialer.dialerguiintent").putExtra("startcall", "1002"));
        String first = engine.bob.awaitRequest("INVITE", 20000);
        assertNotNull(first);
        CallFrameGUIActivity screen = Robolectric.buildActivity(CallFrameGUIActivity.class,
                shadowOf(engine.app).getNextStartedActivity()).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        screen.findViewById(R.id.call_add_button).performClick();
        Intent opened = shadowOf(screen).getNextStartedActivity();
        assertEquals(SwitchPeer.header(first, "Call-ID"), opened.getStringExtra("callID"));
        CallProgressingContactPickerActivity picker = Robolectric.buildActivity(CallProgressingContactPickerActivity.class, opened).setup().get();
        for (int key : new int[]{R.id.button_1, R.id.button_0, R.id.button_0, R.id.button_3}) {
            picker.findViewById(key).performClick();
        }
        picker.findViewById(R.id.call).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(picker.isFinishing());
        String second = carol.awaitRequest("INVITE", 20000);
        assertNotNull(second);
        assertTrue(SwitchPeer.header(second, "From").startsWith("<sip:1001@"));
    }
}
