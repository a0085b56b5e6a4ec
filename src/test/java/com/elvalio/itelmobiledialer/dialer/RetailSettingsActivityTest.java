package com.elvalio.itelmobiledialer.dialer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.preference.EditTextPreference;
import android.widget.EditText;
import android.widget.ListView;
import com.elvalio.pbxdialer.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The retail settings list: the switch address typed into its row's dialog passes the screen's own check. */
@RunWith(RobolectricTestRunner.class)
public class RetailSettingsActivityTest {
    private static void enterSwitchIp(RetailSettingsActivity screen, String ip) {
        ListView list = screen.findViewById(android.R.id.list);
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, list.getItemIdAtPosition(0));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(android.R.id.edit)).setText(ip);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * An address of three parts is refused with the screen's message and not kept; four parts are kept and shown.
     * Ok with the port never entered shows the screen's message and stays open.
     */
    @Test
    public void switchIpOfThreePartsIsRefused() {
        RetailSettingsActivity screen = Robolectric.buildActivity(RetailSettingsActivity.class).setup().get();
        EditTextPreference ip = (EditTextPreference) screen.findPreference("switch_ip");
        enterSwitchIp(screen, "10.0.0");
        assertEquals(screen.getString(R.string.invalid_ip_address), ShadowToast.getTextOfLatestToast());
        assertEquals("0.0.0.0", ip.getText());
        enterSwitchIp(screen, "127.0.0.1");
        assertEquals("127.0.0.1", ip.getText());
        assertEquals("127.0.0.1", ip.getSummary().toString());
        screen.onOk(null);
        assertEquals(screen.getString(R.string.enter_valid_port), ShadowToast.getTextOfLatestToast());
        assertFalse(screen.isFinishing());
    }
}
