package com.elvalio.itelmobiledialer.util;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;
import com.elvalio.itelmobiledialer.dialer.RootActivity;
import com.elvalio.itelmobiledialer.dialogues.AlertDialogActivity;
import com.elvalio.pbxdialer.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Job 70: message notification that opens the conversation, and the service alert popup. */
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

    @Test
    public void alertPopupShowsTheServiceMessage() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AlertDialogActivity.class).putExtra("message", "Number is busy");
        AlertDialogActivity popup = Robolectric.buildActivity(AlertDialogActivity.class, intent).setup().get();

        assertEquals("Number is busy", ((TextView) popup.findViewById(R.id.alert_message)).getText().toString());
    }
}
