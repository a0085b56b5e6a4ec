package com.elvalio.itelmobiledialer.dialer;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import com.elvalio.itelmobiledialer.database.DataHelper;
import com.elvalio.itelmobiledialer.newMessaging.MessageProcessor;
import com.elvalio.itelmobiledialer.service.DialerService;
import com.elvalio.itelmobiledialer.service.SignupManager;
import com.elvalio.itelmobiledialer.signalling.SipProvider;
import com.elvalio.itelmobiledialer.signalling.StunInfo;
import com.elvalio.itelmobiledialer.testing.Servers;
import com.elvalio.pbxdialer.R;
import java.time.Duration;
import java.util.function.BooleanSupplier;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.util.ReflectionHelpers;

/**
 * The start path's surroundings in its tests: the switch replacement, DialerService started and
 * bound as the splash screen starts it, and real time passing while the main looper runs.
 */
public final class StartPath implements AutoCloseable {
    public final Application app = RuntimeEnvironment.getApplication();
    public final Servers servers;
    private ServiceController<DialerService> service;

    public StartPath() throws Exception {
        servers = Servers.start(app);
    }

    /** Starts DialerService and waits until it reports itself ready (provisioned by the switch). */
    public StartPath startDialer() throws Exception {
        // the operator code that the splash screen stores before it starts the service
        app.getSharedPreferences("PBXDialer", 0).edit().putString("op_code", app.getString(R.string.opcode)).commit();
        Intent intent = new Intent(app, DialerService.class);
        service = Robolectric.buildService(DialerService.class, intent).create().startCommand(0, 1);
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, DialerService.class), service.get().onBind(intent));
        await(() -> DialerService.dialerReady);
        return this;
    }

    /** Runs the main looper and lets real time pass until the condition holds (45 s at most). */
    public static void await(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 45000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(50);
        }
    }

    /** Waits for the app to start an activity of the given class and returns its intent. */
    public static Intent awaitStarted(Class<?> activity) throws InterruptedException {
        Intent[] found = new Intent[1];
        await(() -> {
            for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
                if (i.getComponent() != null && i.getComponent().getClassName().equals(activity.getName())) found[0] = i;
            }
            return found[0] != null;
        });
        return found[0];
    }

    /** Stops the service and servers; the process-wide singletons go, as with a new process. */
    @Override
    public void close() throws Exception {
        if (service != null) {
            service.destroy();
            Thread.sleep(300);
        }
        servers.close();
        ReflectionHelpers.setStaticField(SipProvider.class, "instance", null);
        ReflectionHelpers.setStaticField(SipProvider.class, "stunInfo", new StunInfo());
        SipProvider.instance2 = null;
        SipProvider.registered = SipProvider.registered2 = false;
        DialerService.dialerReady = false;
        SignupManager.isSignupNumbersFound = SignupManager.isSignupMode = false;
        ReflectionHelpers.setStaticField(MessageProcessor.class, "instance", null);
        ReflectionHelpers.setStaticField(DataHelper.class, "instance", null);
    }
}
