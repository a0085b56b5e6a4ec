package com.elvalio.itelmobiledialer.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.widget.TextView;
import com.elvalio.itelmobiledialer.database.ChatMessage;
import com.elvalio.itelmobiledialer.database.DataHelper;
import com.elvalio.itelmobiledialer.dialer.RootActivity;
import com.elvalio.itelmobiledialer.dialer.StartPath;
import com.elvalio.itelmobiledialer.dialogues.AlertDialogActivity;
import com.elvalio.itelmobiledialer.ims.chatWindow.ChatWindowActivity;
import com.elvalio.pbxdialer.R;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** Message notification that opens the conversation, the launcher badge and the service alert popup. */
@RunWith(RobolectricTestRunner.class)
public class NotificationHelperTest {

    @Test
    public void messageNotificationOpensTheConversation() {
        Application app = RuntimeEnvironment.getApplication();
        NotificationHelper.getInstance(app).showMessageNotification("bob", "hello", "", 0);

        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification shown = shadowOf(nm).getNotification(10002);
        assertEquals("hello", shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        Intent tap = shadowOf(shown.contentIntent).getSavedIntent();
        assertEquals(RootActivity.class.getName(), tap.getComponent().getClassName());
        assertEquals("bob", tap.getStringExtra("number"));
    }

    /** A secret message's notification opens the secret chat with its sender. */
    @Test
    public void secretMessageNotificationOpensTheSecretChat() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        app.getSharedPreferences("PBXDialer", 0).edit().putString("username", "1001").putString("password", "pw").commit();
        NotificationHelper.getInstance(app).showMessageNotification("bob", "hello", "", 1);
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Intent tap = shadowOf(shadowOf(nm).getNotification(10002).contentIntent).getSavedIntent();
        try (StartPath path = new StartPath()) {
            Robolectric.buildActivity(RootActivity.class, tap).setup();
        }
        Intent chat = shadowOf(app).getNextStartedActivity();
        while (!ChatWindowActivity.class.getName().equals(chat.getComponent().getClassName())) {
            chat = shadowOf(app).getNextStartedActivity();
        }
        assertEquals("bob", chat.getStringExtra("number"));
        assertTrue(chat.getBooleanExtra("is_encrypted", false));
    }

    @Test
    public void alertPopupShowsTheServiceMessage() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AlertDialogActivity.class).putExtra("message", "Number is busy");
        AlertDialogActivity popup = Robolectric.buildActivity(AlertDialogActivity.class, intent).setup().get();

        assertEquals("Number is busy", ((TextView) popup.findViewById(R.id.alert_message)).getText().toString());

        // raised by a call's busy answer while its call screen is up: the call screen is not brought back over it
        ActivityLifecycleTracker.callFrameVisible = true;
        new ActivityLifecycleTracker().onActivityResumed(popup);
        ActivityLifecycleTracker.callFrameVisible = false;
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    /** The launcher badge counts the unread message, and clears once the notification's tap has opened it. */
    @Test
    public void launcherBadgeCountsUnreadMessagesAndClearsWhenRead() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        List<Integer> badge = launcherBadge(app);
        ChatMessage unread = new ChatMessage();
        unread.callId = "c1";
        unread.number = "bob";
        unread.content = "hello";
        unread.direction = 1;
        unread.unseen = 1;
        DataHelper.getInstance(app).insertMessage(unread);
        NotificationHelper.getInstance(app).showMessageNotification("bob", "hello", "", 0);
        ShadowLooper.idleMainLooper();
        assertEquals(1, (int) badge.get(badge.size() - 1));

        app.getSharedPreferences("PBXDialer", 0).edit().putString("username", "1001").putString("password", "pw").commit();
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Intent tap = shadowOf(shadowOf(nm).getNotification(10002).contentIntent).getSavedIntent();
        try (StartPath path = new StartPath()) {
            Robolectric.buildActivity(RootActivity.class, tap).setup();
            ShadowLooper.idleMainLooper();
        }
        assertEquals(0, (int) badge.get(badge.size() - 1));
    }

    /** A launcher that shows ShortcutBadger's count: the counts it was handed, in order. */
    private static List<Integer> launcherBadge(Application app) {
        List<Integer> counts = new ArrayList<>();
        ResolveInfo launcher = new ResolveInfo();
        launcher.activityInfo = new ActivityInfo();
        launcher.activityInfo.packageName = app.getPackageName();
        launcher.activityInfo.name = "Launcher";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent("android.intent.action.BADGE_COUNT_UPDATE"), launcher);
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                counts.add(intent.getIntExtra("badge_count", -1));
            }
        }, new IntentFilter("android.intent.action.BADGE_COUNT_UPDATE"));
        return counts;
    }
}
