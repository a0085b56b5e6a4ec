package com.elvalio.itelmobiledialer.topup;

import static org.junit.Assert.assertEquals;

import com.elvalio.itelmobiledialer.signalling.SipProvider;
import com.elvalio.itelmobiledialer.testing.Engine;
import com.elvalio.pbxdialer.R;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * The top-up screen loads the catalog from the switch's top-up server (as provisioning
 * names it), sends a top-up of the picked amount to a number, shows the confirmation, and the
 * amount is gone from the balance.
 */
@RunWith(RobolectricTestRunner.class)
public class TopUpActivityTest {
    private Engine engine;

    @Before
    public void setUp() throws Exception {
        engine = new Engine();
        engine.servers.switchServer.setBalance("1001", "120.00");
        engine.start();
    }

    @After
    public void tearDown() throws Exception {
        engine.close();
    }

    private TopUpActivity open() throws Exception {
        TopUpActivity activity = Robolectric.buildActivity(TopUpActivity.class).setup().get();
        Engine.await(() -> activity.productSpinner.getCount() == 2 && activity.operatorSpinner.getCount() == 2);
        return activity;
    }

    private static void awaitToast(String prefix) throws Exception {
        Engine.await(() -> ShadowToast.getTextOfLatestToast() != null && ShadowToast.getTextOfLatestToast().startsWith(prefix));
    }

    @Test
    public void topUpOfAnAmountIsConfirmedAndTakenFromTheBalance() throws Exception {
        TopUpActivity activity = open();
        activity.operatorSpinner.setSelection(1);
        activity.phoneNumberField.setText("01711000000");
        activity.findViewById(R.id.topup_send).performClick();
        awaitToast("Top-up done");
        assertEquals("Top-up done: 50 Robi sent to 01711000000", ShadowToast.getTextOfLatestToast());

        SipProvider.instance2.queryBalance();
        Engine.await(() -> "70.00".equals(SipProvider.balance));
    }

    /** An empty number is refused before anything is sent; an amount the balance cannot cover is refused by the server. */
    @Test
    public void refusesAnEmptyNumberAndAnAmountTheBalanceDoesNotCover() throws Exception {
        engine.servers.switchServer.setBalance("1001", "20.00");
        TopUpActivity activity = open();
        activity.findViewById(R.id.topup_send).performClick();
        assertEquals(activity.getString(R.string.topup_enter_number), ShadowToast.getTextOfLatestToast());

        activity.phoneNumberField.setText("01711000000");
        activity.findViewById(R.id.topup_send).performClick();
        awaitToast("Top-up failed");
        assertEquals("Top-up failed: Balance too low", ShadowToast.getTextOfLatestToast());
    }
}
