package com.elvalio.itelmobiledialer.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Looper;
import com.elvalio.itelmobiledialer.dialer.RootActivity;
import com.elvalio.itelmobiledialer.dialogues.OutgoingCallDialogue;
import com.elvalio.itelmobiledialer.service.DialerService;
import com.elvalio.itelmobiledialer.testing.Engine;
import com.elvalio.itelmobiledialer.dialer.Options;
import com.elvalio.pbxdialer.R;
import java.time.Duration;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** With "integrate with native dialer" on, a native outgoing call is offered through the app. */
@RunWith(RobolectricTestRunner.class)
public class OutgoingCallReceiverTest {
    private Engine engine;

    @Before
    public void setUp() throws Exception {
        engine = new Engine().start();
        assertEquals(200, engine.bob.register());
        // the settings screen's "integrate with native dialer" choice
        Robolectric.buildActivity(Options.class).setup().get().findViewById(R.id.integrate_native_yes).performClick();
        assertEquals(R.id.integrate_native_yes, engine.app.getSharedPreferences("PBXDialer", 0).getInt("integratewithdialer", 0));
        // the system delivers the broadcast to the receiver the manifest declares for it
        Intent call = new Intent(Intent.ACTION_NEW_OUTGOING_CALL);
        assertEquals(OutgoingCallReceiver.class.getName(),
                engine.app.getPackageManager().queryBroadcastReceivers(call, 0).get(0).activityInfo.name);
        engine.app.registerReceiver(new OutgoingCallReceiver(), new IntentFilter(Intent.ACTION_NEW_OUTGOING_CALL));
    }

    @After
    public void tearDown() throws Exception {
        DialerService.placingNativeCall = false;
        engine.close();
    }

    /** The native call's number as it is left after the app's receiver ran. */
    private String placeNativeCall(String number) {
        String[] result = {"unset"};
        Intent call = new Intent(Intent.ACTION_NEW_OUTGOING_CALL).putExtra(Intent.EXTRA_PHONE_NUMBER, number);
        engine.app.sendOrderedBroadcast(call, null, new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                result[0] = getResultData();
            }
        }, null, Activity.RESULT_OK, number, null);
        shadowOf(Looper.getMainLooper()).idle();
        return result[0];
    }

    @Test
    public void nativeCallIsCancelledAndPlacedThroughTheApp() throws Exception {
        assertNull(placeNativeCall("1002"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        Intent prompt = shadowOf(engine.app).getNextStartedActivity();
        assertEquals(OutgoingCallDialogue.class.getName(), prompt.getComponent().getClassName());
        OutgoingCallDialogue dialogue = Robolectric.buildActivity(OutgoingCallDialogue.class, prompt).setup().get();
        dialogue.findViewById(R.id.yes).performClick();
        assertEquals(RootActivity.class.getName(), shadowOf(dialogue).getNextStartedActivity().getComponent().getClassName());
        assertTrue(dialogue.isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertNotNull(engine.bob.awaitRequest("INVITE", 20000));
    }

    /** "No" hands the number to the phone, and the receiver lets that one native call through. */
    @Test
    public void declinedOfferGoesToThePhoneOnce() throws Exception {
        assertNull(placeNativeCall("+1 555"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        OutgoingCallDialogue dialogue = Robolectric.buildActivity(OutgoingCallDialogue.class,
                shadowOf(engine.app).getNextStartedActivity()).setup().get();
        dialogue.findViewById(R.id.no).performClick();
        Intent phone = shadowOf(dialogue).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, phone.getAction());
        assertEquals(Uri.parse("tel:%2B1%20555"), phone.getData());
        assertEquals("+1 555", placeNativeCall("+1 555"));
        assertNull(placeNativeCall("+1 555"));
    }
}
