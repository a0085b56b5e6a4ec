package com.elvalio.itelmobiledialer.dialer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.Looper;
import androidx.recyclerview.widget.RecyclerView;
import com.elvalio.itelmobiledialer.testing.Engine;
import com.elvalio.pbxdialer.R;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/** A sticker picked on the call screen goes to the other party as an IM and the call ends. */
@RunWith(RobolectricTestRunner.class)
public class CallRejectWithStickerActivityTest {
    private Engine engine;

    @Before
    public void setUp() throws Exception {
        engine = new Engine().start();
        assertEquals(200, engine.bob.register());
        shadowOf(engine.app).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_PHONE_STATE, Manifest.permission.CAMERA);
    }

    @After
    public void tearDown() throws Exception {
        engine.close();
    }

    @Test
    public void pickedStickerIsSentToThePeerAndTheCallEnds() throws Exception {
        engine.broadcast(new Intent("com.elvalio.itelmobiledialer.dialerguiintent").putExtra("startcall", "1002"));
        assertNotNull(engine.bob.awaitRequest("INVITE", 20000));
        CallFrameGUIActivity screen = Robolectric.buildActivity(CallFrameGUIActivity.class,
                shadowOf(engine.app).getNextStartedActivity()).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        screen.findViewById(R.id.ivRejectWithSticker).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(512, pick.requestCode);
        CallRejectWithStickerActivity picker = Robolectric.buildActivity(CallRejectWithStickerActivity.class, pick.intent).setup().get();
        // the picker stays in front of the call screen
        for (Intent started; (started = shadowOf(engine.app).getNextStartedActivity()) != null; ) {
            assertNotEquals(CallFrameGUIActivity.class.getName(), started.getComponent().getClassName());
        }
        RecyclerView grid = picker.findViewById(R.id.rvCalRejectStickerView);
        grid.measure(0, 0);
        grid.layout(0, 0, 1000, 2000);
        grid.getChildAt(0).findViewById(R.id.ivPreview).performClick();
        assertTrue(picker.isFinishing());
        shadowOf(screen).receiveResult(pick.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();

        String message = engine.bob.awaitRequest("MESSAGE", 20000);
        assertNotNull(message);
        assertTrue(message.contains("sticker_file{{call_reject_sticker_1}}"));
        assertNotNull(engine.bob.awaitRequest("BYE", 20000));
    }
}
