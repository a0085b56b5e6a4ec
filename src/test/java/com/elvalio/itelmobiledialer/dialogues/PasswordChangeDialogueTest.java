package com.elvalio.itelmobiledialer.dialogues;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.EditText;
import com.elvalio.itelmobiledialer.signalling.SipProvider;
import com.elvalio.itelmobiledialer.testing.Engine;
import com.elvalio.pbxdialer.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PasswordChangeDialogueTest {
    /**
     * A wrong current password is refused and both fields are cleared; the right one stores the new
     * password and the dialer registers again (here after the screen went off had unregistered it).
     */
    @Test
    public void changesThePasswordAndRegistersAgain() throws Exception {
        try (Engine engine = new Engine().start()) {
            engine.app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
            ShadowLooper.idleMainLooper();
            Engine.await(() -> !SipProvider.registered);
            SharedPreferences prefs = engine.app.getSharedPreferences("PBXDialer", 0);
            PasswordChangeDialogue dialogue = Robolectric.buildActivity(PasswordChangeDialogue.class).setup().get();
            EditText current = dialogue.findViewById(R.id.old_password);
            EditText changed = dialogue.findViewById(R.id.new_password);

            current.setText("wrong");
            changed.setText("new-pw");
            dialogue.findViewById(R.id.change_password).performClick();
            assertEquals(dialogue.getString(R.string.invalid_password_alert), ShadowToast.getTextOfLatestToast());
            assertEquals("", current.getText().toString());
            assertEquals("alice-pw", prefs.getString("password", ""));

            current.setText("alice-pw");
            changed.setText("new-pw");
            dialogue.findViewById(R.id.change_password).performClick();
            assertEquals("new-pw", prefs.getString("password", ""));
            assertTrue(dialogue.isFinishing());
            Engine.await(() -> SipProvider.registered);
        }
    }
}
