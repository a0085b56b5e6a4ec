package com.elvalio.itelmobiledialer.service.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.os.Looper;
import com.elvalio.itelmobiledialer.service.DialerService;
import com.elvalio.stubs.server.GoogleSignIn;
import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Properties;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A finished call's recording goes into the "BubbleToneCallRecords" Drive folder. */
@RunWith(RobolectricTestRunner.class)
public class CallRecordUploaderJobTest {

    private static Properties meta(File entry) throws Exception {
        Properties p = new Properties();
        try (java.io.Reader r = Files.newBufferedReader(new File(entry.getPath() + ".meta").toPath())) {
            p.load(r);
        }
        return p;
    }

    @Test
    public void callRecordingIsUploadedIntoItsFolder() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        app.getSharedPreferences("PBXDialer", Context.MODE_PRIVATE).edit().putBoolean("automatic_call_to_email_for_all_calls", true).commit();
        GoogleSignIn.answer(app);
        File recording = new File(app.getFilesDir(), "recordings/call.wav");
        recording.getParentFile().mkdirs();
        Files.write(recording.toPath(), new byte[44 + 100 * 160]);
        Robolectric.buildService(DialerService.class).create().get().uploadCallRecording(recording.getPath());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
        File drive = new File(app.getFilesDir(), "drive");
        File upload = null;
        for (int i = 0; i < 100 && upload == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
            File[] files = drive.listFiles((dir, name) -> new File(dir, name + ".meta").exists() && new File(dir, name).length() > 0);
            if (files != null && files.length == 1) upload = files[0];
        }

        assertTrue(upload != null);
        assertEquals(44 + 100 * 160, upload.length());
        String folder = meta(upload).getProperty("parent");
        assertEquals("BubbleToneCallRecords", meta(new File(drive, folder)).getProperty("title"));
    }
}
