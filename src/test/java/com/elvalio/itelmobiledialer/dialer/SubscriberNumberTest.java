package com.elvalio.itelmobiledialer.dialer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import com.elvalio.itelmobiledialer.testing.Engine;
import com.elvalio.itelmobiledialer.testing.SwitchPeer;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Native-dialer calls, rates and call forwarding with subscribers signed up under "+" numbers: the switch finds a subscriber by
 * its number with or without the leading "+", as a switch does with E.164 numbers.
 */
@RunWith(RobolectricTestRunner.class)
public class SubscriberNumberTest {
    private static final String DIALER = "com.elvalio.itelmobiledialer.dialerguiintent";
    private Engine engine;
    private SwitchPeer second, third;

    @Before
    public void setUp() throws Exception {
        engine = new Engine();
        engine.servers.switchServer.addAccount("+15550123457", "second-pw");
        engine.servers.switchServer.addAccount("+15550123458", "third-pw");
        engine.servers.switchServer.setRate("1555", "0.05");
        second = new SwitchPeer(engine.servers, "+15550123457", "second-pw");
        third = new SwitchPeer(engine.servers, "+15550123458", "third-pw");
        engine.start();
        assertEquals(200, engine.bob.register());
        assertEquals(200, second.register());
        assertEquals(200, third.register());
    }

    @After
    public void tearDown() throws Exception {
        second.close();
        third.close();
        engine.close();
    }

    @Test
    public void subscriberIsFoundWithOrWithoutThePlus() throws Exception {
        // a subscriber's rate is free, though the tariff covers its prefix
        RateActivity rates = Robolectric.buildActivity(RateActivity.class).setup().get();
        rates.inputView.setText("+15550123457");
        shadowOf(Looper.getMainLooper()).idle();
        Engine.await(() -> "0.00".equals(rates.outputView.getText().toString()));

        // the app forwards its calls to "+15550123458": B's call to the app rings that phone
        String[] forwarding = {null};
        LocalBroadcastManager.getInstance(engine.app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                forwarding[0] = intent.getStringExtra("call_forwarding_number");
            }
        }, new IntentFilter("CALL_FORWARDING_ADD_OR_CHANGE_ACTION"));
        engine.broadcast(new Intent(DIALER).putExtra("call_forwarding_add_or_change_request", "+15550123458"));
        Engine.await(() -> "+15550123458".equals(forwarding[0]));
        engine.bob.invite("1001", "forwarded-call", 40000);
        assertNotNull(third.awaitRequest("INVITE", 20000));

        // a native call through the app keeps the digits only (OutgoingCallDialogue)
        engine.broadcast(new Intent(DIALER).putExtra("startcall", "15550123457"));
        assertNotNull(second.awaitRequest("INVITE", 20000));
    }
}
