/*
 * Handles intents on IntentService's worker thread, each carrying a badge count, title and
 * content. For each one it builds a notification, sets the launcher icon badge through
 * ShortcutBadger, and posts the notification under a fresh id. Before posting, it cancels the
 * notification posted for the previous intent.
 */
package com.elvalio.itelmobiledialer.util;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.elvalio.pbxdialer.R;

public class BadgeIntentService extends IntentService {
    private NotificationManager notificationManager;
    private int notificationId = 0;

    public BadgeIntentService() {
        super("BadgeIntentService");
    }

    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);

        notificationManager = (NotificationManager)
                this.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if(intent != null){
            // A missing badgeCount extra counts as zero.
            int badgeCount = intent.getIntExtra("badgeCount", 0);
            String title = intent.getStringExtra("title");
            String content = intent.getStringExtra("content");
            // Removes the notification posted under the current id before the id moves on; on the
            // first intent nothing has been posted under id 0.
            notificationManager.cancel(notificationId);
            notificationId++;
            Notification notification = new Notification.Builder(getApplicationContext()).setContentTitle(title)
                    .setContentText(content).setSmallIcon(R.drawable.ic_launcher).build();
            me.leolin.shortcutbadger.ShortcutBadger.applyNotification(getApplicationContext(), notification, badgeCount);
            notificationManager.notify(notificationId, notification);
        }
    }
}
