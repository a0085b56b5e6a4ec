package com.elvalio.itelmobiledialer.ims;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import com.elvalio.itelmobiledialer.dialer.RootActivity;
import com.elvalio.itelmobiledialer.testing.Engine;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

/**
 * A message that arrives with no chat open shows a chat head, sized for the screen density, and
 * tapping it opens the chat.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatHeadServiceTest {

    @Test
    public void incomingMessageInBackgroundShowsHeadThatOpensTheChat() throws Exception {
        try (Engine engine = new Engine()) {
            engine.app.getSharedPreferences("PBXDialer", 0).edit().putBoolean("is_chat_bubble_enabled", true).commit();
            engine.start();
            engine.bob.register();
            engine.bob.sendMessage("1001", "head42", "are you there?");
            Intent[] started = new Intent[1];
            Engine.await(() -> {
                Intent next;
                while ((next = shadowOf(engine.app).getNextStartedService()) != null && started[0] == null) {
                    if (ChatHeadService.class.getName().equals(next.getComponent().getClassName())) {
                        started[0] = next;
                    }
                }
                return started[0] != null;
            });
            assertEquals("1002", started[0].getStringExtra("number"));
            ChatHeadService service = Robolectric.buildService(ChatHeadService.class, started[0]).create().startCommand(0, 1).get();
            java.util.Map<String, ChatHeadView> heads = ReflectionHelpers.getField(service, "chatHeads");
            ChatHeadView head = heads.get("1002");
            assertNotNull(head);
            ReflectionHelpers.<android.view.View>getField(head, "bubbleLayout").performClick();
            Intent open = shadowOf(engine.app).getNextStartedActivity();
            assertEquals(RootActivity.class.getName(), open.getComponent().getClassName());
            assertEquals("1002", open.getStringExtra("number"));
        }
    }

    @Test
    @Config(qualifiers = "ldpi")
    public void headOnALowDensityScreenIsScaledNotEmpty() {
        Intent start = new Intent(RuntimeEnvironment.getApplication(), ChatHeadService.class).putExtra("number", "1002");
        ChatHeadService service = Robolectric.buildService(ChatHeadService.class, start).create().startCommand(0, 1).get();
        java.util.Map<String, ChatHeadView> heads = ReflectionHelpers.getField(service, "chatHeads");
        android.view.View bubble = ReflectionHelpers.getField(heads.get("1002"), "bubbleLayout");
        // 70 dp at 120 dpi
        assertEquals(52, bubble.getLayoutParams().width);
        assertEquals(52, bubble.getLayoutParams().height);
    }
}
