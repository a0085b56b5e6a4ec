package com.elvalio.itelmobiledialer.ims.chatWindow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The extras ChatWindowLauncher hands to the window, as ChatWindowActivity.readChat reads them. */
@RunWith(RobolectricTestRunner.class)
public class ChatWindowLauncherTest {
    @Test
    public void groupChatsGoByGroupIdAndOneToOneByNumber() {
        Application app = RuntimeEnvironment.getApplication();
        ChatWindowLauncher.launch(app, "g1", true, false, true, "word");
        Intent group = shadowOf(app).getNextStartedActivity();
        assertEquals("g1", group.getStringExtra("groupid"));
        assertNull(group.getStringExtra("number"));
        assertTrue(group.getBooleanExtra("is_encrypted", false));
        assertEquals("word", group.getStringExtra("contact_key"));
        assertTrue((group.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);

        ChatWindowLauncher.launch(app, "8801700000002", false, true, false);
        Intent sms = shadowOf(app).getNextStartedActivity();
        assertEquals("8801700000002", sms.getStringExtra("number"));
        assertTrue(sms.getBooleanExtra("IS_SMS_CHAT", false));
        assertFalse(sms.hasExtra("contact_key"));

        ChatWindowLauncher.launch(app, "", false, false, false);
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
