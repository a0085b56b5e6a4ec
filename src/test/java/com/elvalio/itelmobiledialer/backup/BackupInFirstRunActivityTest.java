package com.elvalio.itelmobiledialer.backup;

import static com.elvalio.itelmobiledialer.backup.ChatBackupSettingsActivityTest.backups;
import static com.elvalio.itelmobiledialer.backup.ChatBackupSettingsActivityTest.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.view.View;
import android.widget.TextView;
import android.database.sqlite.SQLiteDatabase;
import com.google.android.gms.auth.api.signin.internal.Storage;
import com.elvalio.itelmobiledialer.dialer.starter.TimeWasteActivity;
import com.elvalio.pbxdialer.R;
import com.elvalio.stubs.server.GoogleSignIn;
import java.io.File;
import java.nio.file.Files;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** After login a new install finds the user's chat backup and restores it or skips it. */
@RunWith(RobolectricTestRunner.class)
public class BackupInFirstRunActivityTest {
    private Application app;
    private File db;
    private byte[] backup;
    private BackupInFirstRunActivity screen;

    @Before
    public void backedUpThenReinstalled() throws Exception {
        app = RuntimeEnvironment.getApplication();
        Storage.getInstance(app).clear();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        app.getSharedPreferences("PBXDialer", Context.MODE_PRIVATE).edit().putString("username", "alice").commit();
        GoogleSignIn.answer(app);
        db = app.getDatabasePath("pbx.db");
        db.getParentFile().mkdirs();
        try (SQLiteDatabase chats = SQLiteDatabase.openOrCreateDatabase(db, null)) {
            chats.execSQL("CREATE TABLE IF NOT EXISTS old_chats(body TEXT)");
            chats.execSQL("INSERT INTO old_chats VALUES('hello bob')");
        }
        Robolectric.buildService(AutoBackupService.class).create();
        until(() -> backups(app).length == 1);
        backup = Files.readAllBytes(backups(app)[0].toPath());
        db.delete();

        screen = Robolectric.buildActivity(BackupInFirstRunActivity.class).setup().get();
        until(() -> screen.findViewById(R.id.scroll_view_backup_view).getVisibility() == View.VISIBLE);
    }

    @Test
    public void restoreCopiesTheBackupOverTheChatDatabase() throws Exception {
        String size = String.format(java.util.Locale.US, "%.2f kb", backup.length / 1024.0);
        assertEquals(app.getString(R.string.size) + size, ((TextView) screen.findViewById(R.id.tv_backup_size)).getText().toString());

        screen.findViewById(R.id.button_restore).performClick();
        until(screen::isFinishing);

        try (SQLiteDatabase restored = SQLiteDatabase.openDatabase(db.getPath(), null, SQLiteDatabase.OPEN_READONLY);
             android.database.Cursor old = restored.rawQuery("SELECT body FROM old_chats", null)) {
            assertEquals(1, old.getCount());
        }
        assertEquals(TimeWasteActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void skipLeavesTheDatabaseEmpty() throws Exception {
        screen.findViewById(R.id.button_skip).performClick();
        until(() -> false);

        assertFalse(db.exists());
        assertEquals(TimeWasteActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }
}
