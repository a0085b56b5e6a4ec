package com.elvalio.itelmobiledialer.ims;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.EditText;
import com.elvalio.pbxdialer.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The hidden-chat settings change the PIN only after the right one, and reset it. */
@RunWith(RobolectricTestRunner.class)
public class HiddenChatSettingsActivityTest {
    @Test
    public void pinIsChangedAfterTheRightOneAndReset() {
        HiddenChatSettingsActivity settings = Robolectric.buildActivity(HiddenChatSettingsActivity.class).get();
        SharedPreferences prefs = settings.getSharedPreferences("PBXDialer", 0);
        prefs.edit().putString("pin_code_for_hide_chat", "1234").commit();
        settings = Robolectric.buildActivity(HiddenChatSettingsActivity.class).setup().get();

        settings.findViewById(R.id.tv_change_hidden_chat_pin).performClick();
        enter("9999");
        assertEquals("1234", prefs.getString("pin_code_for_hide_chat", ""));
        settings.findViewById(R.id.tv_change_hidden_chat_pin).performClick();
        enter("1234");
        enter("4321");
        assertEquals("4321", prefs.getString("pin_code_for_hide_chat", ""));

        settings = Robolectric.buildActivity(HiddenChatSettingsActivity.class).setup().get();
        settings.findViewById(R.id.tv_reset_hidden_chat_pin).performClick();
        enter("4321");
        assertEquals("", prefs.getString("pin_code_for_hide_chat", "x"));
    }

    /** Types the PIN into the dialog on screen and presses its button. */
    private static void enter(String pin) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.edit_password)).setText(pin);
        dialog.findViewById(R.id.set_pin_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
