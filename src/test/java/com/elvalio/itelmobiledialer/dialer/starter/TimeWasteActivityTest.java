package com.elvalio.itelmobiledialer.dialer.starter;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import com.elvalio.itelmobiledialer.dialer.RootActivity;
import com.elvalio.itelmobiledialer.dialer.StartPath;
import com.elvalio.itelmobiledialer.service.contactmanager.ContactManagerService;
import com.elvalio.itelmobiledialer.util.SignalBroadcaster;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TimeWasteActivityTest {
    /**
     * The sync wait asks the dialer for the chat history, starts the contact manager, and
     * opens RootActivity once contacts, call log and SMS have reported loaded.
     */
    @Test
    public void syncWaitLoadsThenOpensRoot() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        app.getSharedPreferences("PBXDialer", 0).edit().putString("username", "1001").putString("password", "pw").commit();
        List<String> asked = new ArrayList<>();
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                asked.add(intent.getStringExtra("MAIN_HISTORY_END_TIME"));
            }
        }, new IntentFilter("SEND_IM_MAIN_HISTORY_REQUEST_ACTION"));
        TimeWasteActivity activity = Robolectric.buildActivity(TimeWasteActivity.class).setup().get();
        assertEquals("[-1]", asked.toString());
        assertEquals(ContactManagerService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        SignalBroadcaster.broadcast(SignalBroadcaster.SignalType.CONTACT_LOADED);
        SignalBroadcaster.broadcast(SignalBroadcaster.SignalType.CALL_LOG_LOADED);
        SignalBroadcaster.broadcast(SignalBroadcaster.SignalType.SMS_LOADED);
        StartPath.awaitStarted(RootActivity.class);
        // the timer thread starts Root, then finishes this screen
        StartPath.await(activity::isFinishing);
    }
}
