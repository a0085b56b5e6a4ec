package com.elvalio.itelmobiledialer.firebase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import com.elvalio.itelmobiledialer.service.DialerService;
import com.elvalio.itelmobiledialer.signalling.SipProvider;
import com.elvalio.itelmobiledialer.testing.Engine;
import com.google.firebase.messaging.RemoteMessage;
import java.util.HashMap;
import java.util.Map;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** A push wakes the engine, which registers with the switch again. */
@RunWith(RobolectricTestRunner.class)
public class ReveFirebaseMessagingServiceTest {

    private static RemoteMessage push(String type) {
        Map<String, String> data = new HashMap<>();
        data.put("type", type);
        data.put("number", "bob");
        return new RemoteMessage.Builder("push@device").setData(data).build();
    }

    @Test
    public void messagePushStartsTheDialerServiceToReregister() {
        Application app = RuntimeEnvironment.getApplication();
        Robolectric.buildService(ReveFirebaseMessagingService.class).create().get().onMessageReceived(push("1"));

        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(DialerService.class.getName(), started.getComponent().getClassName());
        assertTrue(started.hasExtra("got_push"));
    }

    @Test
    public void signupPushStartsNothing() {
        Application app = RuntimeEnvironment.getApplication();
        Robolectric.buildService(ReveFirebaseMessagingService.class).create().get().onMessageReceived(push("3"));

        assertEquals(null, shadowOf(app).getNextStartedService());
    }

    /** The screen going off pauses registration (unregisters); a message push then registers again. */
    @Test
    public void pushRegistersAgainAfterTheScreenWentOff() throws Exception {
        try (Engine engine = new Engine().start()) {
            engine.app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
            ShadowLooper.idleMainLooper();
            Engine.await(() -> !SipProvider.registered);

            Robolectric.buildService(ReveFirebaseMessagingService.class).create().get().onMessageReceived(push("1"));
            engine.service.withIntent(shadowOf(engine.app).getNextStartedService()).startCommand(0, 2);
            Engine.await(() -> SipProvider.registered);
        }
    }
}
