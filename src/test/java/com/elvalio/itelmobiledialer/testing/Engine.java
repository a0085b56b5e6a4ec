package com.elvalio.itelmobiledialer.testing;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import com.elvalio.itelmobiledialer.database.DataHelper;
import com.elvalio.itelmobiledialer.ims.chatWindow.helper.ActivityTracker;
import com.elvalio.itelmobiledialer.newMessaging.MessageProcessor;
import com.elvalio.itelmobiledialer.service.DialerService;
import com.elvalio.itelmobiledialer.service.burn.BurnMessageHelper;
import com.elvalio.itelmobiledialer.signalling.SipProvider;
import com.elvalio.itelmobiledialer.util.ActivityLifecycleTracker;
import com.elvalio.itelmobiledialer.xdatabase.DatabaseManager;
import com.elvalio.pbxdialer.R;
import java.time.Duration;
import java.util.function.BooleanSupplier;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.util.ReflectionHelpers;

/**
 * The engine as the app runs it for a logged-in user: the switch replacement with the accounts
 * 1001 (the app's user, A) and 1002 (B, a {@link SwitchPeer}), the "PBXDialer" preferences that
 * login and the splash screen write, and DialerService started as the app starts it.
 */
public final class Engine implements AutoCloseable {
    public final Application app = RuntimeEnvironment.getApplication();
    public final Servers servers;
    public final SwitchPeer bob;
    public ServiceController<DialerService> service;

    public Engine() throws Exception {
        servers = Servers.start(app);
        servers.switchServer.addAccount("1001", "alice-pw");
        servers.switchServer.addAccount("1002", "bob-pw");
        app.getSharedPreferences("PBXDialer", 0).edit().putString("username", "1001").putString("password", "alice-pw")
                .putString("op_code", app.getString(R.string.opcode)).commit();
        bob = new SwitchPeer(servers, "1002", "bob-pw");
    }

    /**
     * Starts DialerService and waits for the REGISTER's 200 OK and for the burn entries' load, which
     * replaces their map (a burn scheduled before it would be dropped).
     */
    public Engine start() throws Exception {
        launch();
        await(() -> SipProvider.registered && BurnMessageHelper.pendingMessages != null);
        return this;
    }

    /** Starts DialerService as the app does (startService, then the system's create and start command). */
    public void launch() {
        service = Robolectric.buildService(DialerService.class, new Intent(app, DialerService.class)).create().startCommand(0, 1);
    }

    /** A local broadcast as the screens send it, delivered on the main looper. */
    public void broadcast(Intent intent) {
        LocalBroadcastManager.getInstance(app).sendBroadcast(intent);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper and lets real time pass until the condition holds (60 s at most). */
    public static void await(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 60000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(50);
        }
    }

    /** The first column of the first row the query returns from the app's database, or null. */
    public static String query(String sql, String... args) {
        try (Cursor c = DatabaseManager.getDatabase().getReadableDatabase().rawQuery(sql, args)) {
            return c.moveToFirst() ? c.getString(0) : null;
        }
    }

    /**
     * Stops the service and servers. The app's process-wide singletons are dropped as a new
     * process would start without them (the next test has a new Application and database).
     */
    @Override
    public void close() throws Exception {
        if (service != null) {
            service.destroy();
            Thread.sleep(300);
        }
        bob.close();
        servers.close();
        ReflectionHelpers.setStaticField(SipProvider.class, "instance", null);
        SipProvider.instance2 = null;
        SipProvider.registered = SipProvider.registered2 = false;
        ReflectionHelpers.setStaticField(MessageProcessor.class, "instance", null);
        ReflectionHelpers.setStaticField(DataHelper.class, "instance", null);
        BurnMessageHelper.pendingMessages = null;
        // the stopped service's burn thread was woken to end: no notice is owed to it
        ReflectionHelpers.setStaticField(BurnMessageHelper.class, "waiting", false);
        // a new process has no activity tracker yet (the next Application registers its own), no call screen and no chat in front
        ReflectionHelpers.setStaticField(ActivityLifecycleTracker.class, "instance", null);
        ActivityLifecycleTracker.callFrameVisible = false;
        ActivityTracker.inFront = false;
        // nor the presence contacts that its contacts' load set, nor their states
        DialerService.presenceContacts = null;
        DialerService.subscribedContacts = null;
        SipProvider.presenceStates.clear();
    }
}
