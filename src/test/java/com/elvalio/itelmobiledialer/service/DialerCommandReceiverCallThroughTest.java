package com.elvalio.itelmobiledialer.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.Message;
import android.telephony.TelephonyManager;
import com.elvalio.itelmobiledialer.signalling.SipProvider;
import com.elvalio.itelmobiledialer.testing.Engine;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Call-through: the number is dialled by the phone, and the call is logged when the phone call ends. */
@RunWith(RobolectricTestRunner.class)
public class DialerCommandReceiverCallThroughTest {
    private Engine engine;

    @After
    public void tearDown() throws Exception {
        engine.close();
    }

    @Test
    public void callThroughIsDialledByThePhoneAndLoggedWhenItEnds() throws Exception {
        engine = new Engine().start();
        SipProvider.getStunInfo().CALLTHROUGH = true;
        // RootActivity.sendServiceMessage(number, 14), the dialpad's call-through route
        Message message = engine.service.get().getServiceHandler().obtainMessage(14, "442071234567");
        engine.service.get().getServiceHandler().sendMessage(message);
        Engine.await(() -> DialerService.callThroughActive);
        Intent[] started = new Intent[1];
        Engine.await(() -> (started[0] = shadowOf(engine.app).getNextStartedActivity()) != null);
        Intent dial = started[0];
        assertEquals(Intent.ACTION_CALL, dial.getAction());
        assertEquals("tel", dial.getData().getScheme());

        TelephonyManager phone = (TelephonyManager) engine.app.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_OFFHOOK, "442071234567");
        assertNull(Engine.query("SELECT type FROM log WHERE number=?", "442071234567"));
        shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_IDLE, "442071234567");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("3", Engine.query("SELECT type FROM log WHERE number=?", "442071234567"));
    }
}
