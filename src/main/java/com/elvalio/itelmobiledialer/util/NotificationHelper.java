/*
 * Builds and posts the app's status-bar notifications for chat messages, missed calls, task
 * events, incoming and ongoing calls and chat bubbles through one lazily created shared instance.
 * Most show methods resolve a title, text and large icon and store them in the shared title, text,
 * largeIcon and smallIcon fields through applyTitleTextIcon or applyTitleIconText, and a builder
 * then reads those fields, so they must be set before createActivityNotification or the call
 * builders run. Everything posts to one channel whose id is the package name. Fixed IDs make each
 * new message, missed-call, task or call notification replace the previous one of its kind.
 */
package com.elvalio.itelmobiledialer.util;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.elvalio.itelmobiledialer.data.ProfilePhotos;
import com.elvalio.itelmobiledialer.database.DataHelper;
import com.elvalio.itelmobiledialer.dialer.CallFrameGUIActivity;
import com.elvalio.itelmobiledialer.dialer.RootActivity;
import com.elvalio.itelmobiledialer.model.Group;
import com.elvalio.itelmobiledialer.profile.ProfileManager;
import com.elvalio.itelmobiledialer.taskmanagement.TaskDetailActivity;
import com.elvalio.itelmobiledialer.taskmanagement.TaskEntry;
import com.elvalio.itelmobiledialer.taskmanagement.TaskListActivity;
import com.elvalio.itelmobiledialer.video.OutgoingVideoCallerAcitivity;
import com.elvalio.itelmobiledialer.video.VideoCallFrameActivity;
import com.elvalio.itelmobiledialer.wrappres.ContactImageLoader;
import com.elvalio.pbxdialer.R;

import java.io.File;
import java.util.Random;

public final class NotificationHelper {

    /**
     * Posting again under the same ID replaces what is shown. ONGOING_CALLS_ID is shared by the
     * incoming and ongoing call notifications, so one takes the other's place.
     */
    private static final int MESSAGE_NOTIFICATION_ID = 10002;
    private static final int MISSEDCALL_NOTIFICATION_ID = 10003;
    private static final int ONGOING_CALLS_ID = 40006;
    private static final int TASK_NOTIFICATION_ID = 10088;
    private static int notificationBaseId = 30006;
    /**
     * Created on the first getInstance call and kept for the process; it holds the Context from
     * that first call.
     */
    private static NotificationHelper instance = null;
    private Context context;
    private android.app.NotificationManager notificationManager;
    private String channelId;
    /**
     * Scratch values for the notification being built. The apply methods and
     * showChatBubbleNotification write them, and createActivityNotification and the call builders
     * read them; they keep their last values between calls.
     */
    private String title;
    private String text;
    private Bitmap largeIcon;

    private int smallIcon;
    private Bitmap defaultLargeIcon;
    private String lastChatNumber;
    /**
     * Supplies random request codes for content PendingIntents. Extras don't count when pending
     * intents are matched, so a new request code makes getActivity create a fresh pending intent
     * instead of reusing one that differs only in extras.
     */
    public final Random random;


    /**
     * Decodes the placeholder avatar once and, on API 26 and later, registers the channel the
     * builders post to. Creating a channel again under the same id does not add a second channel.
     */
    private NotificationHelper(Context context) {
        this.largeIcon = null;
        this.lastChatNumber = null;
        this.random = new Random();
        this.context = context;
        defaultLargeIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.pic_phonebook_no_image);
        this.notificationManager = (android.app.NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);/// Getting a reference to notification service
        String CHANNEL_ID = this.context.getPackageName();/// The id of the channel.
        /// Create the notification channel
        String CHANNEL_NAME = "Notification";
        // Channels exist only from API 26; on older versions NotificationCompat ignores the
        // channel id given to the builders.
        if (Build.VERSION.SDK_INT >= 26) {
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID, CHANNEL_NAME, NotificationManager.IMPORTANCE_DEFAULT);
            channel.setLightColor(Color.BLUE);//config color of the light
            channel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);//lockscreen visibility of the channel
            NotificationManager channelManager = (NotificationManager) this.context.getSystemService(Context.NOTIFICATION_SERVICE);
            if (channelManager != null) {
                channelManager.createNotificationChannel(channel);
            }
        }
        channelId = CHANNEL_ID;
    }


    /**
     * The Context passed on the first call is kept for every later caller; contexts passed later
     * are ignored.
     */
    public static NotificationHelper getInstance(Context context) {
        if (instance == null) {
            instance = new NotificationHelper(context);
        }
        return instance;
    }

    /**
     * Builds, without posting, a notification that opens RootActivity, using the fields last
     * stored. callType 0 passes a direct chat's number and e2e flag, 2 passes a group id, and any
     * other value sends only missed=missed; hidden adds isHidden=1.
     */
    private Notification createActivityNotification(int callType, String number, int e2e, boolean hidden){
        Intent notificationIntent = new Intent(context, RootActivity.class);

        if(callType==0){
            notificationIntent.putExtra("number", number);
            notificationIntent.putExtra("e2e", e2e);
            Log.e("here i = 0", number);
        }
        else if(callType==2){
            notificationIntent.putExtra("groupid", number);
            Log.e("here i = 2", number);
        }
        else{
            notificationIntent.putExtra("missed", "missed");
        }

        if(hidden)
            notificationIntent.putExtra("isHidden", 1);
        // With SINGLE_TOP and CLEAR_TOP, an existing RootActivity is brought forward and receives
        // the extras instead of a new instance being stacked.
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // the call type is passed on as the pending intent flags
        PendingIntent  pendingNotificationIntent = PendingIntent.getActivity(context, random.nextInt(), notificationIntent, callType | PendingIntent.FLAG_IMMUTABLE);
        androidx.core.app.NotificationCompat.Builder builder = new androidx.core.app.NotificationCompat.Builder(context, channelId);
        // The two branches differ only in the large icon; a hidden chat stores null there, so no
        // avatar is shown.
        if (largeIcon != null)
            builder.setContentIntent(pendingNotificationIntent).setLargeIcon(largeIcon).setSmallIcon(smallIcon).setContentTitle(title)
                    .setContentText(text).setTicker(title + " : " + text).setAutoCancel(true).setShowWhen(true)
                    .setColor(context.getResources().getColor(R.color.notification_background));
        else
            builder.setContentIntent(pendingNotificationIntent).setSmallIcon(smallIcon).setContentTitle(title)
                    .setContentText(text).setTicker(title + " : " + text).setAutoCancel(true).setShowWhen(true)
                    .setColor(context.getResources().getColor(R.color.notification_background));

        // PRIORITY_MAX only matters before API 26; from then on the channel's IMPORTANCE_DEFAULT
        // decides how it alerts.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
                        builder.setPriority(Notification.PRIORITY_MAX);

        Notification notification = builder.build();


        // Add sound, vibration and lights
        notification.defaults |= Notification.DEFAULT_SOUND;
        notification.defaults |= Notification.DEFAULT_VIBRATE;
        notification.flags |= Notification.FLAG_AUTO_CANCEL;
        notification.flags |= Notification.FLAG_SHOW_LIGHTS;

        android.util.Log.v("CustomNotification", "pending intent code: " + pendingNotificationIntent.hashCode());
        return notification;
    }

    /**
     * Posts the single task notification with the task title as its title and '<from> <status>' as
     * its text. eventType 2 (deleted) opens the task list, while 0 (added), 1 (updated) and any
     * other value (comment) open the task's detail with its id. taskPush must be non-null for
     * every eventType, because its title is always read.
     */
    public final void showTaskNotification(String from, TaskEntry.Task taskPush, int eventType) {
        Intent taskIntent=null;
        String status="";

        // Writes the shared largeIcon field; loadContactPhoto falls back to the bundled
        // placeholder when no profile picture exists.
        largeIcon = loadContactPhoto(from);

        if(largeIcon!=null)
            largeIcon= makeCircularBitmap(largeIcon);

        if(eventType== 2) {
            taskIntent = new Intent(context,TaskListActivity.class );
            status= ResourceHelper.getString(R.string.has_deleted_a_task);
        }else {
            taskIntent = new Intent(context, TaskDetailActivity.class);
            taskIntent.putExtra("taskid", taskPush.getId());
            if(eventType== 0)
                status= ResourceHelper.getString(R.string.has_added_a_new_task);
            else if(eventType==1)
                status= ResourceHelper.getString(R.string.has_updated_a_task);
            else
                status= ResourceHelper.getString(R.string.has_added_comment);
        }

        taskIntent.setFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
        // The fixed request code with FLAG_CANCEL_CURRENT replaces the previous task pending
        // intent, matching the single TASK_NOTIFICATION_ID slot.
        PendingIntent pIntent = PendingIntent.getActivity(context, 123321, taskIntent,  PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        if (from.contains("_vendor.example"))
        {
            from = from.replace("_vendor.example", "@vendor.example");
        }
        androidx.core.app.NotificationCompat.Builder notificationBuilder = new androidx.core.app.NotificationCompat.Builder(context, channelId);

        Uri uri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        if(largeIcon!=null)
            notificationBuilder.setContentIntent(pIntent).
                    setLargeIcon(largeIcon).
                    setSmallIcon(R.drawable.notification_icon).setContentTitle(taskPush.getTitle()).
                    setContentText(from + " " + status).setAutoCancel(true).
                    setShowWhen(true).setSound(uri).
                    setColor(context.getResources().getColor(R.color.notification_background));
        else
            notificationBuilder.setContentIntent(pIntent).
                    setSmallIcon(R.drawable.notification_icon).setContentTitle(taskPush.getTitle()).
                    setContentText(from + " " + status).setAutoCancel(true).
                    setShowWhen(true).setSound(uri).
                    setColor(context.getResources().getColor(R.color.notification_background));

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
            notificationBuilder.setPriority(Notification.PRIORITY_MAX);

        Notification notification = notificationBuilder.build();

        // Add sound, vibration and lights
        notification.defaults |= Notification.DEFAULT_SOUND;
        notification.defaults |= Notification.DEFAULT_VIBRATE;
        notification.flags |= Notification.FLAG_AUTO_CANCEL;
        notification.flags |= Notification.FLAG_SHOW_LIGHTS;

        android.util.Log.v("CustomNotification", "pending intent code: " + pIntent.hashCode());
        this.notificationManager.notify(TASK_NOTIFICATION_ID, notification);
        // Plays the default notification sound directly, besides the notification's own alert. A
        // failure to load or play it is caught and logged, so the posted notification stays.
        try {
            Uri notificationURI = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            Ringtone ring = RingtoneManager.getRingtone(context.getApplicationContext(), notificationURI);
            ring.play();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Protocol payloads as readable text (the notification's line and the Chats tab's last
     * message); title names the sender. The later checks use contains, so a plain message that
     * merely includes "askLocation" or "sticker:{{" is replaced too.
     */
    public static String readableMessage(Context context, String title, String message) {
        // The startsWith checks run first, in order, and the first match wins. The file and
        // location cases drop the sender: 'sendFILE:{{{x}}}' becomes the file-received string
        // alone.
        if (message.startsWith("sendFILE:{{{")) {
            message = context.getResources().getString(R.string.ft_receiving_sucessful);
        } else if (message.startsWith("location:{{")) {
            message = context.getResources().getString(R.string.you_have_received_a_location);
        } else if(message.startsWith("sendBurnTimer:{{{")){
            message = title + " " + context.getResources().getString(R.string.buring_message_received);
        } else if(message.startsWith("contact:{{")){
            message = title + " " + context.getResources().getString(R.string.has_sent_you_a_contact);
        } else if(message.contains("askLocation")) {
            message = title + " " + context.getResources().getString(R.string.has_asked_your_location);
        } else if(message.contains("animated_gif:{{")) {
            message = title + " " + context.getResources().getString(R.string.has_sent_a_gif);
        }
        else if(message.contains("sticker:{{") || message.contains("sticker_file{{") ) {
            message = title + " " + context.getResources().getString(R.string.hasSentASticker);
        }
        // Anything unmatched, including ordinary text, comes back unchanged.
        return message;
    }

    /**
     * Posts or replaces the one chat notification for a direct or group message and then plays the
     * notification sound and refreshes the launcher badge. Tapping it opens RootActivity with the
     * group id, or with the sender and its e2e flag.
     */
    public final void showMessageNotification(String sender, String message, String groupId, int e2e) {
        String contactName = ContactHelper.getContactName(context, sender);
        Bitmap icon = loadContactPhoto(sender);

        if (icon != null) {
            icon = makeCircularBitmap(icon);
        }
        String title="";
        // An empty contact name falls back to the raw sender, the same as null.
        if ((contactName != null) && (!contactName.isEmpty())) {
            title=contactName;
        } else {
            title=sender;
        }

        if (!TextUtils.isEmpty(groupId)) {
            boolean isSelfGroup;
            Group group = null;


            // Only the first matching row is used. A missing row leaves group null, so the title
            // gets no prefix; the cursor is closed either way.
            Cursor groupsCursor = DataHelper.getInstance(context).getGroupById(groupId);
            if(groupsCursor!=null && groupsCursor.moveToFirst()){
                String name = groupsCursor.getString(groupsCursor.getColumnIndex("groupname"));
                String number = groupsCursor.getString(groupsCursor.getColumnIndex("number"));
                String creator = groupsCursor.getString(groupsCursor.getColumnIndex("creator_number"));
                isSelfGroup = groupsCursor.getInt(groupsCursor.getColumnIndex("member")) == 1;
                group = new Group(name, groupId, number, creator, isSelfGroup);
            }
            if (groupsCursor != null) {
                groupsCursor.close();
            }

            if (group != null && group.name != null) {
                // For example, group 'Team' and sender title '1001' give 'Team : 1001'.
                title = group.name + " : " + title;
            }
        }

        // Runs after the prefix is added, so a sticker reads 'Team : 1001 ' followed by the
        // sticker string.
        message = readableMessage(context, title, message);

        // The chat is looked up as a group chat exactly when groupId is non-empty.
        boolean isHidden = DataHelper.getInstance(context).isChatHidden(sender, e2e, groupId, TextUtils.isEmpty(groupId) ? false : true);

        // Hidden chats reveal neither sender, content nor avatar; the null icon sends
        // createActivityNotification down its branch without a large icon.
        if (isHidden) {
            title = context.getResources().getString(R.string.app_name);
            message = "You have a message";
            icon = null;
            applyTitleTextIcon(title, message, icon);
        } else if ((groupId == null) || groupId.length() == 0) {
            if (title == null) {
                title = sender;
            }
            if (icon == null) {
                icon = defaultLargeIcon;
            }
            applyTitleTextIcon(title, message, icon);
        } else {
            if (icon == null)
                icon = defaultLargeIcon;
            // title already carries the group-name prefix added above when the group is found.
            applyTitleTextIcon(title, message, icon);
        }

        // Group chats use callType 2 with e2e 0, and direct chats use callType 0 with the sender's
        // e2e. Both post under MESSAGE_NOTIFICATION_ID, so a new message replaces the previous one
        // whichever chat it came from.
        if ((groupId != null) && (groupId.length() != 0))
            notificationManager.notify(MESSAGE_NOTIFICATION_ID, createActivityNotification(2, groupId, 0, isHidden));
        else
            notificationManager.notify(MESSAGE_NOTIFICATION_ID, createActivityNotification(0, sender, e2e, isHidden));


        try {
            Uri uri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            Ringtone ringtone = RingtoneManager.getRingtone(context.getApplicationContext(), uri);
            ringtone.play();
        } catch (Exception e) {
            e.printStackTrace();
        }

        BadgeHelper.updateBadge(context);
    }

    public final void cancelMessageNotification() {
        this.notificationManager.cancel(MESSAGE_NOTIFICATION_ID);
    }


    /**
     * Posts or replaces the missed-call notification, with the missed-call string as its title and
     * the contact name or number as its text. It also raises the missedcall count in the PBXDialer
     * preferences and sends a local splash_intent broadcast carrying show_tab_notification.
     */
    public final void showMissedCallNotification(String number) {

        SharedPreferences preferences = context.getSharedPreferences("PBXDialer", Context.MODE_PRIVATE);

        String title = ContactHelper.getContactName(context, number);

        Bitmap icon = loadContactPhoto(number);
        if (icon != null) {
            icon = makeCircularBitmap(icon);
        }

        applyTitleTextIcon(context.getString(R.string.missed_call), title == null ? number : title, icon == null ? defaultLargeIcon : icon);

        // Count the missed calls
        int missedCall = (preferences.getInt("missedcall", 0)) + 1;
        preferences.edit().putInt("missedcall", missedCall).apply();

        Intent splashIntent = new Intent("splash_intent");
        splashIntent.putExtra("show_tab_notification", "");
        androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(context).sendBroadcast(splashIntent);

        // callType 1 takes the missed branch of createActivityNotification, so the intent carries
        // only missed=missed and not the number.
        notificationManager.notify(MISSEDCALL_NOTIFICATION_ID, createActivityNotification(1, number, 0, false));

        try {
            Uri notificationURI = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            Ringtone ring = RingtoneManager.getRingtone(context.getApplicationContext(), notificationURI);
            ring.play();
        } catch (Exception e) {
            e.printStackTrace();
        }

        BadgeHelper.updateBadge(context);
    }

    public final void cancelCallNotification() {
        notificationManager.cancel(ONGOING_CALLS_ID);
    }

    public final void cancelCallNotificationAgain() {

            notificationManager.cancel(ONGOING_CALLS_ID);
    }

    /**
     * Posts the ongoing, non-swipeable call notification under ONGOING_CALLS_ID. incoming picks
     * the text: 101 incoming voice, 102 incoming video, 0 outgoing voice, and any other value
     * outgoing video. hideAnswerAction leaves only the cancel action.
     */
    public final void showIncomingCallNotification(String number, int incoming, boolean hideAnswerAction) {
        String title = ContactHelper.getContactName(this.context, number);
        Bitmap icon = ProfilePhotos.loadPhoto(this.context, number);
        if (icon == null) {
            icon = this.defaultLargeIcon;
        }
        // a contact the directory lists without a name is shown by its number
        if (TextUtils.isEmpty(title)) {
            title = number;
        }
         // The icon is never null here, since a missing photo was replaced by the placeholder
         // above.
         icon = ContactImageLoader.toCircle(icon);
        String text = incoming == 101 ? this.context.getString(R.string.incoming_call) : (incoming == 102 ? this.context.getString(R.string.incoming_video_call) : (incoming == 0 ? this.context.getString(R.string.outgoing_call) : this.context.getString(R.string.outgoing_video_call)));
        // Unlike applyTitleTextIcon, this stores the text without smiley conversion.
        applyTitleIconText(title, icon, text);
        NotificationManager notificationManager = this.notificationManager;
        androidx.core.app.NotificationCompat.Builder builder = new androidx.core.app.NotificationCompat.Builder(this.context, this.channelId);


        // Both action intents target CallFrameGUIActivity and differ only in the incoming_call
        // extra. The request codes 1005 and 1004 keep them as two pending intents, and
        // FLAG_UPDATE_CURRENT refreshes their extras on each post.
        Intent intent = new Intent(this.context, CallFrameGUIActivity.class);
        Intent intent2 = new Intent(this.context, CallFrameGUIActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
        intent.putExtra("app.intent.incoming_call", "dismiss");
        //cancel button
        PendingIntent dismissIntent = PendingIntent.getActivity(this.context, 1005, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);


        intent2.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
        intent2.putExtra("app.intent.incoming_call", "accept");
        //answer button
        PendingIntent acceptIntent = PendingIntent.getActivity(this.context, 1004, intent2, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        //send user to call details screen on tapping the notification
        Intent notificationIntent = new Intent(context, CallFrameGUIActivity.class);
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        PendingIntent  pendingNotificationIntent = PendingIntent.getActivity(context, random.nextInt(), notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);


        if (this.largeIcon != null) {
            builder.setLargeIcon(this.largeIcon);
        }
        if (hideAnswerAction) {
            builder.setSmallIcon(this.smallIcon).setContentTitle(this.title).
                    setContentText(this.text).
                    addAction(R.drawable.content_remove,
                            this.context.getString(R.string.button_cancel),
                            dismissIntent).
                    setContentIntent(pendingNotificationIntent)
                    .setOngoing(true).setColor(-1);
        }else{
            builder.setSmallIcon(this.smallIcon).setContentTitle(this.title).
                    setContentText(this.text).
                    addAction(R.drawable.content_remove,
                            this.context.getString(R.string.button_cancel),
                            dismissIntent)
                    .addAction(R.drawable.device_access_call,
                            this.context.getString(R.string.answer_button),
                            acceptIntent).
                    setContentIntent(pendingNotificationIntent)
                    .setOngoing(true).setColor(-1);
        }


        // The priority only matters before API 26; from then on the channel importance decides.
        if (Build.VERSION.SDK_INT >= 16) {
            builder.setPriority(Notification.PRIORITY_LOW);
        }
        if (Build.VERSION.SDK_INT >= 21) {
            builder.setCategory(Notification.CATEGORY_CALL);
        }
        // The expanded view repeats the same title and text as the collapsed one.
        androidx.core.app.NotificationCompat.BigTextStyle bigTextStyle = new androidx.core.app.NotificationCompat.BigTextStyle();
        bigTextStyle.setBigContentTitle(this.title);
        bigTextStyle.bigText(this.text);
        builder.setStyle(bigTextStyle);
        notificationManager.notify(ONGOING_CALLS_ID, builder.build());
    }
    /**
     * Replaces the call notification under the same ONGOING_CALLS_ID once a call is dialing or
     * connected. type 101 is voice and opens CallFrameGUIActivity; any other type is video and
     * opens OutgoingVideoCallerAcitivity while callStatus is 'outgoing', otherwise
     * VideoCallFrameActivity. callStatus must be non-null, because it is compared for every type.
     */
    public final void showOngoingCallNotification(String number, String callStatus, int type) {

        String title = ContactHelper.getContactName(this.context, number);
        Bitmap icon = ProfilePhotos.loadPhoto(this.context, number);
        if (icon == null) {
            icon = this.defaultLargeIcon;
        }
        if (title == null) {
            title = number;
        }
         icon = ContactImageLoader.toCircle(icon);
        // The text stored here is overwritten below, where the text field is assigned directly.
        // For example, an outgoing voice call reads the calling string, a space and the title.
        applyTitleIconText(title, icon, this.context.getString(R.string.ongoing_call));
        NotificationManager notificationManager = this.notificationManager;
        androidx.core.app.NotificationCompat.Builder builder = new androidx.core.app.NotificationCompat.Builder(this.context, this.channelId);
        Intent intent ,intent2;

        if(type==101){
            intent = new Intent(this.context, CallFrameGUIActivity.class);
            intent2 = new Intent(this.context, CallFrameGUIActivity.class);
        }else if(callStatus.equals("outgoing")){
            intent = new Intent(this.context, OutgoingVideoCallerAcitivity.class);
            intent2 = new Intent(this.context, OutgoingVideoCallerAcitivity.class);
        }
        else {
            intent = new Intent(this.context, VideoCallFrameActivity.class);
            intent2 = new Intent(this.context, VideoCallFrameActivity.class);
        }

        intent.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
        intent.putExtra("app.intent.running_call", "accept");

        PendingIntent resumeIntent = PendingIntent.getActivity(this.context, 1006, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        intent2.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
        intent2.putExtra("app.intent.running_call", "dismiss");

        if(callStatus.equals("outgoing")){
            if (type == 101)
                text = this.context.getString(R.string.call_calling) + " "+title;
            else
                text = this.context.getString(R.string.video_calling) + " "+title;
        }

        else{

            if (type == 101)
                text = this.context.getString(R.string.ongoing_call);
            else
                text = this.context.getString(R.string.ongoing_video_call);

            // Only a connected call shows a running chronometer instead of the post time.
            builder.setUsesChronometer(true);

        }

        // Request codes 1006 (resume) and 1007 (cancel) keep the two intents apart even though
        // they target the same activity.
        PendingIntent pendingIntent2 = PendingIntent.getActivity(this.context, 1007, intent2, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        if (this.largeIcon != null) {
            builder.setLargeIcon(this.largeIcon);
        }
        // The vibration pattern holds only a zero start delay, so no vibration segment is set on
        // the builder.
        builder.setSmallIcon(this.smallIcon).setContentTitle(this.title).setContentText(this.text).addAction(R.drawable.content_remove, this.context.getString(R.string.button_cancel), pendingIntent2).setOngoing(true).setContentIntent(resumeIntent).setVibrate(new long[]{0}).setColor(-1);
        if (Build.VERSION.SDK_INT >= 16) {
            builder.setPriority(Notification.PRIORITY_LOW);
        }
        if (Build.VERSION.SDK_INT >= 21) {
            builder.setCategory(Notification.CATEGORY_CALL);
        }
        androidx.core.app.NotificationCompat.BigTextStyle bigTextStyle = new androidx.core.app.NotificationCompat.BigTextStyle();
        bigTextStyle.setBigContentTitle(this.title);
        bigTextStyle.bigText(this.text);
        builder.setStyle(bigTextStyle);
        Notification notification = builder.build();
        notification.defaults |= Notification.DEFAULT_LIGHTS;
        notificationManager.notify(ONGOING_CALLS_ID, notification);
    }


    /**
     * Posts a minimum-priority chat preview under the caller's own chatNotificationId, but only
     * when is_chat_bubble_enabled is true (default false). It sets the shared fields directly
     * instead of through an apply method, so the text gets no smiley conversion.
     */
    public final void showChatBubbleNotification(int chatNotificationId, String senderName, String senderNumber, String message) {

        if(!context.getSharedPreferences("PBXDialer", Context.MODE_PRIVATE)
        .getBoolean("is_chat_bubble_enabled", false)){
            return;
        }

        // Leading space included; a null message becomes ' null'.
        String chatText = " ".concat(String.valueOf(message));
        Bitmap defaultIcon = defaultLargeIcon;
        this.smallIcon = R.drawable.notification_icon;
        this.title = senderName;
        this.largeIcon = defaultIcon;
        this.lastChatNumber = senderNumber;
        this.text = chatText;

        NotificationManager notificationManager = this.notificationManager;
        androidx.core.app.NotificationCompat.Builder builder = new androidx.core.app.NotificationCompat.Builder(this.context, this.channelId);

        Intent notificationIntent = new Intent(context, RootActivity.class);
        notificationIntent.putExtra("number", senderNumber);
        notificationIntent.putExtra("e2e", 0);
        Log.e("here i = 0", senderNumber);
        // Unlike createActivityNotification, the intent carries the launcher action and category
        // and never the isHidden extra.
        notificationIntent.setAction(Intent.ACTION_MAIN);
        notificationIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        notificationIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        notificationIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        // Request code chatNotificationId with FLAG_UPDATE_CURRENT gives each bubble notification
        // ID its own PendingIntent. A repost under the same ID replaces its number extra.
        PendingIntent pendingNotificationIntent = PendingIntent.getActivity(context, chatNotificationId, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        PendingIntent pIntent = pendingNotificationIntent;
        if (this.largeIcon != null) {
            builder.setContentIntent(pIntent)
                    .setLargeIcon(largeIcon)
                    .setSmallIcon(smallIcon)
                    .setContentTitle(title)
                    .setContentText(text)
                    .setColor(context.getResources()
                            .getColor(R.color.notification_background))
                    .setTicker(title + " : " + text);
        } else {
            builder.setContentIntent(pIntent)
                    .setSmallIcon(smallIcon)
                    .setContentTitle(title)
                    .setContentText(text)
                    .setColor(context.getResources()
                            .getColor(R.color.notification_background))
                    .setTicker(title + " : " + text);
        }
        if (Build.VERSION.SDK_INT >= 16) {
            // PRIORITY_MIN only matters before API 26.
            builder.setPriority(Notification.PRIORITY_MIN);
        }
        if (Build.VERSION.SDK_INT >= 21) {
            builder.setCategory(Notification.CATEGORY_SOCIAL);
        }
        // A repost under the same id updates silently if the notification is still showing; only
        // the first post alerts.
        builder.setOnlyAlertOnce(true);
        androidx.core.app.NotificationCompat.BigTextStyle bigTextStyle = new androidx.core.app.NotificationCompat.BigTextStyle();



        bigTextStyle.setBigContentTitle(title);
        bigTextStyle.bigText(text);
        builder.setStyle(bigTextStyle);
        Notification notification = builder.build();
        notification.defaults |= Notification.DEFAULT_SOUND;
        notification.defaults |= Notification.DEFAULT_VIBRATE;
        notification.flags |= Notification.FLAG_AUTO_CANCEL;
        notificationManager.notify(chatNotificationId, notification);
    }

    public final void cancelMissedCallNotification() {
        notificationManager.cancel(MISSEDCALL_NOTIFICATION_ID);
    }

    /**
     * Draws a circle of radius half the width at the image centre, then draws the image with
     * SRC_IN, so only pixels inside the circle survive on a transparent background. For a 100x60
     * image the radius is 50 around (50,30), so only the left and right sides are rounded. The
     * paint colour only marks the shape; the image keeps its own colours.
     */
    private static Bitmap makeCircularBitmap(Bitmap image) {
        Bitmap output = Bitmap.createBitmap(image.getWidth(), image
                .getHeight(), Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(output);
        Paint paint = new Paint();
        Rect rect = new Rect(0, 0, image.getWidth(), image.getHeight());
        paint.setAntiAlias(true);
        canvas.drawARGB(0, 0, 0, 0);

        paint.setColor(0xff424242);

        canvas.drawCircle((image.getWidth() / 2), (image.getHeight() / 2),
                (image.getWidth() / 2), paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(image, rect, rect, paint);
        return output;
    }

    /**
     * Returns the saved profile picture decoded as ARGB_8888 when ProfileManager reports one,
     * otherwise a newly decoded placeholder rather than the cached defaultLargeIcon. decodeFile
     * returns null for an undecodable file, and callers check for null before making the circle.
     */
    private Bitmap loadContactPhoto(String number) {
        Bitmap phImage;
        if (ProfileManager.profilePictureExists(context, number)) {
            File pictureFile = ProfileManager.getProfilePictureFile(context, number);
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inPreferredConfig = Bitmap.Config.ARGB_8888;
            phImage = android.graphics.BitmapFactory.decodeFile(pictureFile.getAbsolutePath(), options);
        } else {
            phImage = BitmapFactory.decodeResource(context.getResources(), R.drawable.pic_phonebook_no_image);
        }
        return phImage;
    }

    /**
     * Used by the message and missed-call paths. The text passes through SmileyConverter.smilify
     * before it is stored.
     */
    private void applyTitleTextIcon(String title, String text, Bitmap largeIcon) {
        this.smallIcon = R.drawable.notification_icon;
        this.title = title;
        this.largeIcon = largeIcon;
        this.text = SmileyConverter.smilify(text).toString();
    }

    private void applyTitleIconText(String title, Bitmap largeIcon, String text) {
        this.smallIcon = R.drawable.notification_icon;
        this.title = title;
        this.largeIcon = largeIcon;
        this.text = text;
    }
}
