package com.elvalio.itelmobiledialer.dialer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import com.elvalio.itelmobiledialer.testing.Engine;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The rate screen shows the switch's rate for a typed number, and "not available" for one without a rate. */
@RunWith(RobolectricTestRunner.class)
public class RateActivityTest {
    private Engine engine;

    @Before
    public void setUp() throws Exception {
        engine = new Engine().start();
        engine.servers.switchServer.setRate("4420", "0.05");
    }

    @After
    public void tearDown() throws Exception {
        engine.close();
    }

    @Test
    public void typedNumberShowsTheSwitchRateOrNotAvailable() throws Exception {
        RateActivity screen = Robolectric.buildActivity(RateActivity.class).setup().get();
        screen.inputView.setText("442071234567");
        shadowOf(Looper.getMainLooper()).idle();
        Engine.await(() -> "0.05".equals(screen.outputView.getText().toString()));

        screen.inputView.setText("999");
        shadowOf(Looper.getMainLooper()).idle();
        Engine.await(() -> "Rate Not Available".equals(screen.outputView.getText().toString()));

        screen.inputView.setText("");
        assertEquals("", screen.outputView.getText().toString());
    }
}
