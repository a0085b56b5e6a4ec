/*
 * Entry screen offering login or signup, which skips itself once credentials are stored. On each
 * resume with a non-empty username and password, it requests registration through a local
 * broadcast. When a backup has been recorded, it also reconciles pending file messages with the
 * files on disk. It then finishes and opens the root screen. A back press asks for exit
 * confirmation, and the yes button is handled by StartUpRetryClickListener.
 */
package com.elvalio.itelmobiledialer.dialer.starter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.elvalio.itelmobiledialer.database.DataHelper;
import com.elvalio.itelmobiledialer.dialer.RootActivity;
import com.elvalio.itelmobiledialer.util.BaseActivity;
import com.elvalio.itelmobiledialer.util.DebugLogger;
import com.elvalio.pbxdialer.R;

import java.io.File;

public class StartUpActivity extends BaseActivity {

    /**
     * Logger tagged startUp, used here only for the onCreate trace.
     */
    DebugLogger logger = new DebugLogger("startUp");

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_startup);

        logger.log("onCreate start up");
    }

    /**
     * Routes clicks by view id, and ids other than login and signup are ignored; neither branch
     * finishes this screen, so back returns here.
     */
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.login:
                startActivity(new Intent(this, LoginActivity.class));
                break;
            case R.id.signup:
                startActivity(new Intent(this, EmailSignupActivity.class));
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // A null negative listener lets No simply close the dialog, while Yes is handled by a
        // StartUpRetryClickListener holding this activity.
        new AlertDialog.Builder(this).setIcon(R.drawable.icon).setMessage(R.string.exit_confirmation).setTitle(R.string.exit_title).setPositiveButton(R.string.yes_button, new StartUpRetryClickListener(this)).setNegativeButton(R.string.no_button, null).show();
    }

    /**
     * Requests registration with a local broadcast carrying an empty start_registration extra;
     * only receivers registered with LocalBroadcastManager in this process get it.
     */
    private synchronized void sendRegistrationIntent() {
        Intent dialerGuiIntent = new Intent("com.elvalio.itelmobiledialer.dialerguiintent");
        dialerGuiIntent.putExtra("start_registration", "");
        LocalBroadcastManager.getInstance(this).sendBroadcast(dialerGuiIntent);
    }

    @Override
    protected void onResume() {
        super.onResume();

        SharedPreferences preferences = getSharedPreferences("PBXDialer", Context.MODE_PRIVATE);

        // Both stored values must be non-empty; otherwise the screen stays and waits for a login
        // or signup click.
        if (preferences.getString("username", "").length() > 0 && preferences.getString("password", "").length() > 0) {
            sendRegistrationIntent();

            // A zero size and a zero date together mean no backup is recorded; either value being
            // non-zero triggers the file check.
            long backupFolderSize = getSharedPreferences("PBXDialer", MODE_PRIVATE).getLong("last_backup_size", 0);
            long existingBackupFileModifiedTime = getSharedPreferences("PBXDialer", MODE_PRIVATE).getLong("last_backup_date", 0);

            if (backupFolderSize != 0 || existingBackupFileModifiedTime != 0) {
                // Messages whose downloaded file no longer exists get delivery status 404
                Cursor cursor = DataHelper.getInstance(this).getPendingGroupFileMessages();
                // Only a non-empty cursor is walked, because the do-while after moveToFirst needs
                // at least one row.
                if (cursor != null && cursor.getCount() > 0) {

                    Log.e("HTTP", "Cursor total downloaded file: group " + cursor.getCount());

                    cursor.moveToFirst();
                    do {

                        Log.e("HTTP", "Cursor Pending File  group messages: Download " +
                                cursor.getString(cursor.getColumnIndex("callerid")) + " " +
                                cursor.getString(cursor.getColumnIndex("file_path")) + " " +
                                cursor.getString(cursor.getColumnIndex("deliverystatus")));

                        String filePath = cursor.getString(cursor.getColumnIndex("file_path"));

                        // Rows with a null or empty file path are skipped rather than marked.
                        if (!TextUtils.isEmpty(filePath)) {

                            File file = new File(filePath);
                            if (!file.exists()) {
                                DataHelper.getInstance(this).updateGroupMessageDeliveryStatus(cursor.getString(cursor.getColumnIndex("callerid")), 404);
                            }
                        }

                    } while (cursor.moveToNext());
                }
                // The cursor is closed outside the count check, so an empty cursor is released
                // too.
                if (cursor != null) cursor.close();


                // Same pass for the non-group pending file messages, using the non-group status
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

            // finish comes before startActivity, so the root screen replaces this one only after
            // all the checks above have run synchronously.
            finish();
            startActivity(new Intent(this, RootActivity.class));
        }
    }

    // Broadcasts the exit request and closes this screen
    void exitApplication() {
        Intent exitIntent = new Intent("splash_intent");
        exitIntent.putExtra("exit", "");
        LocalBroadcastManager.getInstance(this).sendBroadcast(exitIntent);
        // Local broadcasts are delivered later through the main looper, so this screen closes
        // however the receivers respond.
        finish();
    }
}
