package com.elvalio.itelmobiledialer.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Intent;
import com.elvalio.itelmobiledialer.testing.Engine;
import com.elvalio.itelmobiledialer.testing.SwitchPeer;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * A paid call (the contact list's "startpaidcall") and the operator's IVR call (the
 * extension the switch provisions) are placed through the switch replacement.
 */
@RunWith(RobolectricTestRunner.class)
public class DialerCommandReceiverCallsTest {
    private Engine engine;
    private SwitchPeer ivr;

    @Before
    public void setUp() throws Exception {
        engine = new Engine();
        engine.servers.switchServer.addAccount("500", "ivr-pw");
        ivr = new SwitchPeer(engine.servers, "500", "ivr-pw");
        engine.start();
        assertEquals(200, ivr.register());
    }

    @After
    public void tearDown() throws Exception {
        ivr.close();
        engine.close();
    }

    @Test
    public void paidCallAndIvrCallReachTheSwitch() throws Exception {
        // a PSTN number the switch does not serve: its 404 ends the call, which is logged
        engine.broadcast(new Intent("com.elvalio.itelmobiledialer.dialerguiintent").putExtra("startpaidcall", "442071234567"));
        Engine.await(() -> "0".equals(Engine.query("SELECT type FROM log WHERE number=?", "442071234567")));

        engine.broadcast(new Intent("com.elvalio.itelmobiledialer.dialerguiintent").putExtra("callivr", ""));
        String invite = ivr.awaitRequest("INVITE", 20000);
        assertNotNull(invite);
        assertEquals("<sip:1001", SwitchPeer.header(invite, "From").split("@")[0]);
    }
}
