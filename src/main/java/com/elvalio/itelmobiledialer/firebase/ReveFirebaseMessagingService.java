/*
 * Handles Firebase data messages by their "type" field. Types "0", "1" and "4" only log, and "0"
 * also sets audioCallPushReceived. After those, and after any other non-null type, DialerService
 * is started with a "got_push" extra. Type "3", a signup notice, may show a chat bubble
 * notification once per number per process and returns without starting the service. A message
 * with an empty data map or a null type does nothing beyond logging.
 */
package com.elvalio.itelmobiledialer.firebase;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.elvalio.itelmobiledialer.data.UserSession;
import com.elvalio.itelmobiledialer.database.DataHelper;
import com.elvalio.itelmobiledialer.service.DialerService;
import com.elvalio.itelmobiledialer.util.ContactHelper;
import com.elvalio.itelmobiledialer.util.DialerUtils;
import com.elvalio.itelmobiledialer.util.NotificationHelper;
import com.elvalio.itelmobiledialer.xdatabase.DatabaseManager;
import com.elvalio.pbxdialer.R;

import java.util.ArrayList;

public class ReveFirebaseMessagingService extends FirebaseMessagingService {

    /**
     * Holds the numbers already handled for type "3" in this process. Because it is static, it is
     * kept across messages, and it is never cleared here.
     */
    private static final ArrayList<String> sentNumbers = new ArrayList<>();
    /**
     * Public and static, so other classes can read it; this class only ever sets it to true.
     */
    public static boolean audioCallPushReceived = false;

    @Override
    public final void onMessageReceived(RemoteMessage remoteMessage) {
        Log.i("FCM_PUSH", "From: " + remoteMessage.getFrom());

        if (remoteMessage.getData().size() > 0) {
            Log.i("FCM_PUSH", "Data Payload: " + remoteMessage.getData().toString());

            String action;

            try {
                action = remoteMessage.getData().get("type");
                String num_with_app_id = remoteMessage.getData().get("number");
                String msg = remoteMessage.getData().get("message");
                // The CallID value is read and discarded.
                remoteMessage.getData().get("CallID");
                Log.i("FCM_PUSH", "received message action " + action + " " + num_with_app_id + " " + msg);

                if (action != null) {
                    String msg_call = "call";
                    // msg_call is used only for the debug log line.
                    if (action.equals("1")) {
                        msg_call = "message";
                    }
                    Log.d("FCM_PUSH", "GCM received message action = " + msg_call + " " + num_with_app_id + " " + msg);

                    switch (action) {
                        case "0":
                            Log.i("FCM_PUSH", "GCM Got Push notification for audio call from: " + num_with_app_id);
                            audioCallPushReceived = true;
                            break;

                        case "1":
                            Log.i("FCM_PUSH", "GCM Got Push notification for Text Message from " + num_with_app_id);
                            break;

                        case "3":
                            Log.i("FCM_PUSH", "Got Push notification for new signup from: " + num_with_app_id);

                            boolean has_contact = true;
                            // underscoreToAtSign is used only for the email check; the domain is
                            // taken from the raw value. An email-style number counts only when its
                            // domain equals UserSession.getDomain(). Any other number must be
                            // found by ContactHelper.hasContact.
                            if (DialerUtils.isEmailAddress(DialerUtils.underscoreToAtSign(num_with_app_id))) {
                                String domain = DialerUtils.extractDomain(num_with_app_id);
                                if (!domain.equals(UserSession.getDomain())) {
                                    has_contact = false;
                                }
                            } else {
                                has_contact = ContactHelper.hasContact(this, num_with_app_id);
                            }

                            // A number is announced at most once per process. It is recorded even
                            // when showJoinNotification returns without showing anything.
                            if (!sentNumbers.contains(num_with_app_id) && has_contact) {
                                String contactName = ContactHelper.getContactName(this, num_with_app_id);
                                if (contactName != null) {
                                    // hashCode() % 894289 keeps the id between -894288 and 894288.
                                    // A negative hash gives a negative id, and the same number
                                    // always maps to the same id.
                                    showJoinNotification(
                                            this,
                                            num_with_app_id.hashCode() % 894289,
                                            contactName,
                                            num_with_app_id,
                                            String.format(getString(R.string.some_one_has_joined), contactName, getString(R.string.app_name)));
                                } else {
                                    // With no contact name, the number itself serves as both the
                                    // title and the content.
                                    showJoinNotification(
                                            this,
                                            num_with_app_id.hashCode() % 894289,
                                            num_with_app_id,
                                            num_with_app_id,
                                            String.format(getString(R.string.some_one_has_joined), num_with_app_id, getString(R.string.app_name)));
                                }
                                sentNumbers.add(num_with_app_id);
                            }

                            // Returns here, so a signup push never starts DialerService.
                            return;

                        case "4":
                            Log.i("FCM_PUSH", "GCM Got Push notification for Broadcast Message from " + num_with_app_id);
                            break;

                    }
                    // Reached for types "0", "1", "4" and any type not listed in the switch.
                    Intent seanceService = new Intent(this, DialerService.class);
                    seanceService.putExtra("got_push", "");
                    startService(seanceService);

                }
            } catch (Exception e) {
                // Any exception is logged and stops processing, so the service is not started.
                Log.e("FCM_PUSH", "Exception: " + e);
                e.printStackTrace();
            }

        }
    }

    /**
     * Shows nothing unless the "is_chat_bubble_enabled" preference is true (it defaults to false)
     * and the local contact store has a row for contentText. In that case it first creates a
     * subscriber for the number, then posts the bubble notification with the given id.
     */
    private static void showJoinNotification(Context context, int notificationId, String title, String contentText, String text) {
        SharedPreferences preferences = context.getSharedPreferences("PBXDialer", MODE_PRIVATE);
        boolean enabled = preferences.getBoolean("is_chat_bubble_enabled", false);
        if (!enabled) {
            return;
        }

        Cursor cursor = DatabaseManager.ContactStore.ContactQueries.queryContacts(new String[]{contentText});
        try {
            if (cursor != null && cursor.moveToFirst() && cursor.getCount() > 0) {
                DataHelper dataHelper = DataHelper.getInstance(context);
                dataHelper.createSubscriber(contentText);
                NotificationHelper.getInstance(context).showChatBubbleNotification(
                        notificationId,
                        title,
                        contentText,
                        text);
            }
        } finally {
            // Closes the cursor on every path, including when no bubble is shown or a helper
            // throws.
            if (cursor != null) {
                cursor.close();
            }
        }
    }
}
