package com.elvalio.itelmobiledialer.mobilemoney;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import com.elvalio.itelmobiledialer.testing.Engine;
import com.elvalio.pbxdialer.R;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The money screen logs in to the switch's money server (as provisioning names it) with
 * masked packets, lists the report, takes a transfer through its input and confirm pages and
 * shows it in the report afterwards.
 */
@RunWith(RobolectricTestRunner.class)
public class MoneyTransferActivityTest {
    private Engine engine;
    private ActivityController<MoneyTransferActivity> screen;

    @Before
    public void setUp() throws Exception {
        engine = new Engine().start();
    }

    @After
    public void tearDown() throws Exception {
        screen.destroy();
        engine.close();
    }

    /** Opens the screen, waits for the login, and goes on to the input page with Bangladesh's amounts. */
    private MoneyTransferActivity openInputPage() throws Exception {
        screen = Robolectric.buildActivity(MoneyTransferActivity.class).setup();
        MoneyTransferActivity activity = screen.get();
        Engine.await(() -> MoneyTransferActivity.dataStore.nonce.length() > 0
                && activity.findViewById(R.id.money_report_empty).getVisibility() == View.VISIBLE);

        activity.findViewById(R.id.money_new_transfer).performClick();
        Engine.await(() -> "MoneyTransferInputFragment".equals(activity.currentPage)
                && activity.findViewById(R.id.money_amount_spinner) != null
                && ((Spinner) activity.findViewById(R.id.money_amount_spinner)).getCount() == 3);
        return activity;
    }

    private static AlertDialog awaitDialog() throws Exception {
        Engine.await(() -> !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog)
                && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void transferGoesThroughInputConfirmAndReport() throws Exception {
        MoneyTransferActivity activity = openInputPage();
        assertEquals("Bangladesh", ((Spinner) activity.findViewById(R.id.money_country_spinner)).getSelectedItem());
        ((Spinner) activity.findViewById(R.id.money_amount_spinner)).setSelection(1);
        ((TextView) activity.findViewById(R.id.money_recipient_number)).setText("8801711000000");
        ((TextView) activity.findViewById(R.id.money_recipient_name)).setText("Rahim");
        activity.findViewById(R.id.money_send).performClick();

        Engine.await(() -> activity.findViewById(R.id.money_confirm_details) != null);
        String details = ((TextView) activity.findViewById(R.id.money_confirm_details)).getText().toString();
        assertTrue(details, details.contains("Send 1000 to Rahim (8801711000000), Bangladesh?"));
        activity.findViewById(R.id.money_confirm).performClick();

        AlertDialog done = awaitDialog();
        assertEquals("Transfer 1001 done: 1000 to Rahim (8801711000000)", shadowOf(done).getMessage().toString());
        done.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        Engine.await(() -> activity.findViewById(R.id.money_report_list) != null
                && ((ListView) activity.findViewById(R.id.money_report_list)).getCount() == 1);
        assertTrue(activity.items.get(0).toString().endsWith("Rahim 8801711000000  1000  done"));
    }

    /** No recipient is refused on the page; the server's refusal is shown and the page stays for another try. */
    @Test
    public void refusedTransferStaysOnTheInputPage() throws Exception {
        MoneyTransferActivity activity = openInputPage();
        activity.findViewById(R.id.money_send).performClick();
        assertEquals(activity.getString(R.string.money_enter_recipient), ShadowToast.getTextOfLatestToast());

        ((TextView) activity.findViewById(R.id.money_recipient_number)).setText("12");
        activity.findViewById(R.id.money_send).performClick();
        AlertDialog refused = awaitDialog();
        assertEquals("Invalid recipient number", shadowOf(refused).getMessage().toString());
        refused.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertFalse(activity.isFinishing());
        assertEquals("MoneyTransferInputFragment", activity.currentPage);
    }
}
