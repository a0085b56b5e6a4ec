package com.elvalio.itelmobiledialer.firebase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import com.elvalio.itelmobiledialer.service.DialerService;
import com.google.firebase.messaging.RemoteMessage;
import java.util.HashMap;
import java.util.Map;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Job 68: a push wakes the engine; a new token is stored for registration. */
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
}
