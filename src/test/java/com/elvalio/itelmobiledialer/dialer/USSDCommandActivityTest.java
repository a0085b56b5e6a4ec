package com.elvalio.itelmobiledialer.dialer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;
import com.elvalio.itelmobiledialer.service.bubble.BubbleLogin;
import com.elvalio.itelmobiledialer.service.bubble.DidHandler;
import com.elvalio.itelmobiledialer.testing.Engine;
import com.elvalio.itelmobiledialer.testing.Servers;
import com.elvalio.pbxdialer.R;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The service menu fetches the BubbleTone menu (HTTP replacement) for the user's number,
 * lists its items, dials a USSD item and activates an operation item with a typed value.
 */
@RunWith(RobolectricTestRunner.class)
public class USSDCommandActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = app.getSharedPreferences("PBXDialer", 0);
    private Servers servers;

    @Before
    public void setUp() throws Exception {
        servers = Servers.start(app);
        prefs.edit().putString("username", "1001").putString("password", "alice-pw").commit();
    }

    @After
    public void tearDown() {
        servers.close();
    }

    @Test
    public void menuListsTheItemsDialsUssdAndActivatesAService() throws Exception {
        servers.http.assignDid("1001", "4420000001");
        new BubbleLogin(new DidHandler(app)).login(servers.http.baseUrl() + "BubbleService.aspx", "1001", "alice-pw");
        Engine.await(() -> prefs.getString("DID_NUMBER", "").equals("4420000001"));

        USSDCommandActivity menu = Robolectric.buildActivity(USSDCommandActivity.class).setup().get();
        RecyclerView list = menu.findViewById(R.id.recycler_view);
        Engine.await(() -> list.getAdapter().getItemCount() == 2 && list.getChildCount() == 2);
        assertEquals("Balance", ((TextView) list.getChildAt(0).findViewById(R.id.title)).getText().toString());
        assertEquals("Forward calls", ((TextView) list.getChildAt(1).findViewById(R.id.title)).getText().toString());

        list.getChildAt(0).findViewById(R.id.ll_ussd_item).performClick();
        Intent dial = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, dial.getAction());
        assertEquals("tel:*100%23", dial.getData().toString());

        list.getChildAt(1).findViewById(R.id.ll_ussd_item).performClick();
        AlertDialog input = (AlertDialog) ShadowDialog.getLatestDialog();
        editText(input.getWindow().getDecorView()).setText("5551234");
        input.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Engine.await(() -> app.getString(R.string.activation_done_successfully).equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Without a purchased number the server refuses the menu: its reason is shown and the screen closes. */
    @Test
    public void menuWithoutANumberIsRefusedAndCloses() throws Exception {
        USSDCommandActivity menu = Robolectric.buildActivity(USSDCommandActivity.class).setup().get();
        Engine.await(menu::isFinishing);
        assertTrue(ShadowToast.showedToast("No number is registered for this subscriber"));
    }

    /** The dialog's input field (set as its view, without an id). */
    private static EditText editText(View view) {
        if (view instanceof EditText) {
            return (EditText) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            EditText found = editText(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
