/*
 * Waiting screen that starts background work and shows a spinning image meanwhile. onCreate starts
 * a contact manager service if logged in, registers TimeWasteSignalReceiver for the signal action,
 * and starts a once-a-second TimeWasteProgressTask. It also broadcasts requests for the message
 * history and the block list. onResume repeats the registration request and the pending-file
 * check, but navigation is left to openRootActivity. onDestroy unregisters the receiver and
 * cancels the timer.
 */
package com.elvalio.itelmobiledialer.dialer.starter;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.elvalio.itelmobiledialer.d.RetryDefaults;
import com.elvalio.itelmobiledialer.data.DialerPrefs;
import com.elvalio.itelmobiledialer.data.UserSession;
import com.elvalio.itelmobiledialer.database.DataHelper;
import com.elvalio.itelmobiledialer.dialer.RootActivity;
import com.elvalio.itelmobiledialer.service.contactmanager.ContactManagerService;
import com.elvalio.itelmobiledialer.service.contactmanager.ContactManagerServiceForMobile;
import com.elvalio.itelmobiledialer.util.ActivityTracker;
import com.elvalio.itelmobiledialer.util.BaseActivity;
import com.elvalio.itelmobiledialer.util.DebugLogger;
import com.elvalio.pbxdialer.R;

import java.io.File;
import java.util.Timer;

public class TimeWasteActivity extends BaseActivity {

    DebugLogger logger = new DebugLogger("timeWaste");
    /**
     * Progress counter starting at 0 and its ceiling of 100; both are package-visible rather than
     * private.
     */
    int progressCount = 0, progressLimit = 100;

    /**
     * Created by the field initialiser, so the same instance is registered in onCreate and
     * unregistered in onDestroy.
     */
    BroadcastReceiver signalReceiver = new TimeWasteSignalReceiver(this);
    /**
     * Assigned in onCreate; the null check in onDestroy covers a destroy that happens before that
     * assignment.
     */
    private Timer timer;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        logger.log("onCreate of time waste");
        setContentView(R.layout.time_waste_activity_layout);

        UserSession.setReadyToSendSubscribe(true);

        if (UserSession.isLoggedIn()) {
            // A zero failure count starts the regular contact manager service and any other count
            // starts the mobile variant; nothing starts when not logged in.
            if (RetryDefaults.failureCount == 0) startService(new Intent(this, ContactManagerService.class));
            else
                startService(new Intent(this, ContactManagerServiceForMobile.class));
        }

        ImageView progressBar = (ImageView) findViewById(R.id.progressBar);
        // Rotates from 0 to 360 degrees around the image centre (0.5, 0.5 relative to itself), one
        // turn per 1000 ms, at a constant rate.
        RotateAnimation rotate = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        rotate.setDuration(1000);
        // A repeat count of 500 adds 500 turns after the first, about 501 seconds of spinning,
        // after which the image stops.
        rotate.setRepeatCount(500);
        rotate.setInterpolator(new LinearInterpolator());
        progressBar.startAnimation(rotate);

        DialerPrefs.putBoolean("is_chat_bubble_enabled", false);

        // A local registration only receives broadcasts sent through LocalBroadcastManager in this
        // process.
        LocalBroadcastManager.getInstance(this).registerReceiver(signalReceiver, new IntentFilter("com.elvalio.itelmobiledialer.signal"));

        timer = new Timer();
        // The first run comes after 100 ms, then one every 1000 ms on the Timer's own background
        // thread; at fixed rate, late runs are followed by catch-up runs.
        timer.scheduleAtFixedRate(new TimeWasteProgressTask(this), 100, 1000);

        Intent sendReceiveHistoryRequetsIntent = new Intent("SEND_IM_MAIN_HISTORY_REQUEST_ACTION");
        // The end time goes out as the string "-1", not a number, so a receiver has to read it as
        // a string extra.
        sendReceiveHistoryRequetsIntent.putExtra("MAIN_HISTORY_END_TIME", "-1");
        LocalBroadcastManager.getInstance(this).sendBroadcast(sendReceiveHistoryRequetsIntent);
        // The switch's block list of this user, for a new install (contactblock.ContactBlockManager)
        LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("GET_BLOCK_CONTACT_LIST_ACTION"));
    }

    @Override
    protected void onResume() {
        super.onResume();

        SharedPreferences preferences = getSharedPreferences("PBXDialer", Context.MODE_PRIVATE);

        // Runs on every resume, not just the first, whenever both the stored username and password
        // are non-empty.
        if (preferences.getString("username", "").length() > 0 && preferences.getString("password", "").length() > 0) {
            // Unlike the start-up screen's onResume, nothing after this check navigates away, so
            // this screen stays open.
            sendRegistrationIntent();

            long backupFolderSize = getSharedPreferences("PBXDialer", MODE_PRIVATE).getLong("last_backup_size", 0);
            long existingBackupFileModifiedTime = getSharedPreferences("PBXDialer", MODE_PRIVATE).getLong("last_backup_date", 0);

            // Either a non-zero backup size or a non-zero backup date triggers the file-existence
            // pass; both zero skips it.
            if (backupFolderSize != 0 || existingBackupFileModifiedTime != 0) {
                // Messages whose downloaded file no longer exists get delivery status 404
                Cursor cursor = DataHelper.getInstance(this).getPendingGroupFileMessages();
                if (cursor != null && cursor.getCount() > 0) {

                    Log.e("HTTP", "Cursor total downloaded file: group " + cursor.getCount());

                    cursor.moveToFirst();
                    do {

                        Log.e("HTTP", "Cursor Pending File  group messages: Download " +
                                cursor.getString(cursor.getColumnIndex("callerid")) + " " +
                                cursor.getString(cursor.getColumnIndex("file_path")) + " " +
                                cursor.getString(cursor.getColumnIndex("deliverystatus")));

                        String filePath = cursor.getString(cursor.getColumnIndex("file_path"));

                        if (!TextUtils.isEmpty(filePath)) {

                            File file = new File(filePath);
                            if (!file.exists()) {
                                DataHelper.getInstance(this).updateGroupMessageDeliveryStatus(cursor.getString(cursor.getColumnIndex("callerid")), 404);
                            }
                        }

                    } while (cursor.moveToNext());
                }
                // The cursor is closed after the count check, so an empty cursor is released as
                // well.
                if (cursor != null) cursor.close();


                // Second pass over the non-group pending file messages, using the non-group status
                // update.
                Cursor cursorPending = DataHelper.getInstance(this).getPendingFileMessages();
                if (cursorPending != null && cursorPending.getCount() > 0) {

                    Log.e("HTTP", "Cursor total downloaded file:  " + cursorPending.getCount());

                    cursorPending.moveToFirst();
                    do {

                        Log.e("HTTP", "Cursor Pending File messages: Download " +
                                cursorPending.getString(cursorPending.getColumnIndex("callerid")) + " " +
                                cursorPending.getString(cursorPending.getColumnIndex("file_path")) + " " +
                                cursorPending.getString(cursorPending.getColumnIndex("deliverystatus")));

                        String filePath = cursorPending.getString(cursorPending.getColumnIndex("file_path"));

                        if (!TextUtils.isEmpty(filePath)) {
                            File file = new File(filePath);
                            if (!file.exists()) {
                                DataHelper.getInstance(this).updateMessageDeliveryStatus(cursorPending.getString(cursorPending.getColumnIndex("callerid")), 404);
                            }
                        }

                    } while (cursorPending.moveToNext());
                }
                if (cursorPending != null) cursorPending.close();
            }
        }
    }

    /**
     * Same local registration broadcast as the start-up screen: an empty start_registration extra
     * on the dialer GUI action.
     */
    private synchronized void sendRegistrationIntent() {
        Intent dialerGuiIntent = new Intent("com.elvalio.itelmobiledialer.dialerguiintent");
        dialerGuiIntent.putExtra("start_registration", "");
        LocalBroadcastManager.getInstance(this).sendBroadcast(dialerGuiIntent);
    }


    @Override
    protected void onDestroy() {
        // Unregistering pairs with the registration in onCreate; cancelling the timer stops
        // further scheduled progress runs, though a run already in progress still finishes.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(signalReceiver);
        if (timer != null) timer.cancel();

        super.onDestroy();
    }

    @Override
    protected void onUserLeaveHint() {
        super.onUserLeaveHint();
        // Reports to ActivityTracker whenever the user leaves this screen by their own action,
        // such as pressing Home.
        ActivityTracker.onAppLeaving();
    }

    // Opens the root screen on a cleared task and closes this one
    void openRootActivity() {
        Intent rootIntent = new Intent(this, RootActivity.class);
        rootIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(rootIntent);
        finish();
    }
}
