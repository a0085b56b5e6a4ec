package com.elvalio.itelmobiledialer.backup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.text.format.DateUtils;
import android.widget.Spinner;
import android.widget.TextView;
import android.database.sqlite.SQLiteDatabase;
import com.google.android.gms.auth.api.signin.internal.Storage;
import com.elvalio.pbxdialer.R;
import com.elvalio.stubs.server.GoogleSignIn;
import java.io.File;
import java.util.Calendar;
import java.util.function.BooleanSupplier;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowPendingIntent;

/** Chat backup settings, "Back up now" and the scheduled backup. */
@RunWith(RobolectricTestRunner.class)
public class ChatBackupSettingsActivityTest {
    private Application app;
    private File db;

    @Before
    public void signedUpUser() {
        app = RuntimeEnvironment.getApplication();
        Storage.getInstance(app).clear();
        app.getSharedPreferences("PBXDialer", Context.MODE_PRIVATE).edit().putString("username", "alice").commit();
        db = app.getDatabasePath("pbx.db");
        db.getParentFile().mkdirs();
        try (SQLiteDatabase chats = SQLiteDatabase.openOrCreateDatabase(db, null)) {
            chats.execSQL("CREATE TABLE IF NOT EXISTS old_chats(body TEXT)");
            chats.execSQL("INSERT INTO old_chats VALUES('hello bob')");
        }
    }

    static void until(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    static File[] backups(Context app) {
        File[] files = new File(app.getFilesDir(), "drive").listFiles((dir, name) -> new File(dir, name + ".meta").exists());
        return files == null ? new File[0] : files;
    }

    @Test
    public void backUpNowUploadsTheChatDatabaseAndShowsIt() throws Exception {
        ChatBackupSettingsActivity screen = Robolectric.buildActivity(ChatBackupSettingsActivity.class).setup().get();
        // no account yet: the screen asks to sign in, the device answers with the local account
        Intent signIn = shadowOf(screen).getNextStartedActivityForResult().intent;
        shadowOf(screen).receiveResult(signIn, Activity.RESULT_OK, GoogleSignIn.answer(app));
        until(() -> false);

        screen.findViewById(R.id.rl_backup_now).performClick();
        until(() -> backups(app).length == 1 && screen.findViewById(R.id.rl_backup_now).isEnabled());

        assertEquals(1, backups(app).length);
        assertEquals(db.length(), backups(app)[0].length());
        String size = db.length() + " b";
        if (db.length() >= 1024) size = String.format(java.util.Locale.US, "%.2f kb", db.length() / 1024.0);
        assertEquals(app.getString(R.string.total_size) + " " + size, ((TextView) screen.findViewById(R.id.tv_backup_size)).getText().toString());
        String date = ((TextView) screen.findViewById(R.id.tv_last_backupdate)).getText().toString();
        assertTrue(date, date.contains(", " + Calendar.getInstance().get(Calendar.YEAR) + ", "));
    }

    @Test
    public void dailyBackupRunsOnItsAlarm() throws Exception {
        GoogleSignIn.answer(app);
        ChatBackupSettingsActivity screen = Robolectric.buildActivity(ChatBackupSettingsActivity.class).setup().get();
        until(() -> false);
        ((Spinner) screen.findViewById(R.id.language_spinner)).setSelection(0);
        shadowOf(Looper.getMainLooper()).idle();

        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        assertEquals(DateUtils.DAY_IN_MILLIS, alarm.interval);
        Intent fired = ((ShadowPendingIntent) shadowOf(alarm.operation)).getSavedIntent();
        AutoBackupService service = Robolectric.buildService(AutoBackupService.class, fired).create().startCommand(0, 1).get();
        until(() -> backups(app).length == 1);
        assertEquals(db.length(), backups(app)[0].length());
        // done, it stops, so that the next alarm's start creates it and backs up again
        until(() -> shadowOf(service).isStoppedBySelf());
        assertTrue("the service still runs after the backup", shadowOf(service).isStoppedBySelf());
    }
}
