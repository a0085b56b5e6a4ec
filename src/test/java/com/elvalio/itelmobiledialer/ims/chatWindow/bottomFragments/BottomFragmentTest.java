package com.elvalio.itelmobiledialer.ims.chatWindow.bottomFragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import androidx.recyclerview.widget.RecyclerView;
import com.elvalio.itelmobiledialer.ims.chatWindow.ChatWindowActivity;
import com.elvalio.itelmobiledialer.testing.Engine;
import com.elvalio.pbxdialer.R;
import java.io.FileOutputStream;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The chat input's GIF, sticker and voice-note panels send to the peer (B). */
@RunWith(RobolectricTestRunner.class)
public class BottomFragmentTest {

    public static ChatWindowActivity openChat(Engine engine) {
        Intent intent = new Intent(engine.app, ChatWindowActivity.class).putExtra("number", engine.bob.user);
        return Robolectric.buildActivity(ChatWindowActivity.class, intent).setup().get();
    }

    /** Opens the panel menu and taps a tab; the list of the panel that opens once it has rows. */
    static RecyclerView panel(ChatWindowActivity window, int tab, int list) throws Exception {
        window.findViewById(R.id.ivEmoticons).performClick();
        Engine.await(() -> window.findViewById(tab) != null);
        window.findViewById(tab).performClick();
        Engine.await(() -> window.findViewById(list) != null);
        RecyclerView rows = window.findViewById(list);
        rows.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
        rows.layout(0, 0, 480, 200);
        Engine.await(() -> rows.getAdapter().getItemCount() > 0 && rows.getChildCount() > 0);
        return rows;
    }

    /** The first MESSAGE holding text that reaches B while the app's main looper runs (10 s at most), or null. */
    public static String awaitMessage(Engine engine, String text) throws Exception {
        for (int i = 0; i < 50; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            String message = engine.bob.awaitRequest("MESSAGE", 200);
            if (message != null && message.contains(text)) {
                return message;
            }
        }
        return null;
    }

    @Test
    public void gifStickerAndVoiceNoteReachThePeer() throws Exception {
        try (Engine engine = new Engine().start()) {
            assertEquals(200, engine.bob.register());
            ChatWindowActivity window = openChat(engine);

            panel(window, R.id.tvGIF, R.id.rvGifList).getChildAt(0).performClick();
            assertNotNull(awaitMessage(engine, "animated_gif:{{w=160;h=120;LINK=" + engine.servers.http.baseUrl() + "tenor/media/"));

            panel(window, R.id.tvSticker, R.id.rvStickerList).getChildAt(0).performClick();
            assertNotNull(awaitMessage(engine, "sticker:{{w=128;h=128;LINK=" + engine.servers.http.baseUrl() + "sticker/img/"));

            shadowOf(engine.app).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE);
            window.findViewById(R.id.ivVoiceMessage).performClick();
            Engine.await(() -> window.findViewById(R.id.ivRecord) != null);
            SoundRecorderFragment recorder = (SoundRecorderFragment) window.getSupportFragmentManager().findFragmentById(R.id.bottomBar);
            recorder.getView().findViewById(R.id.ivRecord).performClick();
            try (FileOutputStream microphone = new FileOutputStream(recorder.tempFile)) {
                microphone.write(new byte[2048]);
            }
            recorder.getView().findViewById(R.id.ivRecord).performClick();
            recorder.getView().findViewById(R.id.ivSend).performClick();
            assertNotNull(awaitMessage(engine, ".m4a"));
        }
    }

    /** A GIF search typed into the input with no match leaves the strip empty and says so. */
    @Test
    public void gifSearchWithoutMatchShowsEmptyState() throws Exception {
        try (Engine engine = new Engine().start()) {
            ChatWindowActivity window = openChat(engine);
            RecyclerView gifs = panel(window, R.id.tvGIF, R.id.rvGifList);
            EditText input = window.findViewById(R.id.etMessage);
            input.setText("zzzqx");
            window.findViewById(R.id.ivSend).performClick();
            Engine.await(() -> gifs.getAdapter().getItemCount() == 0);
            assertEquals(View.VISIBLE, window.findViewById(R.id.tvNoGif).getVisibility());
        }
    }

    /** A Drive file removed after the list was shown: picking it says the metadata can't be fetched. */
    @Test
    public void pickingADriveFileThatIsGoneShowsTheMetadataError() throws Exception {
        try (Engine engine = new Engine().start()) {
            java.io.File drive = new java.io.File(engine.app.getFilesDir(), "drive");
            drive.mkdirs();
            try (FileOutputStream meta = new FileOutputStream(new java.io.File(drive, "doc1.meta"))) {
                meta.write(("title=notes.txt\nmimeType=text/plain\nparent=root\nmodified=" + System.currentTimeMillis() + "\n").getBytes());
            }
            ChatWindowActivity window = openChat(engine);
            window.findViewById(R.id.ivEmoticons).performClick();
            Engine.await(() -> window.findViewById(R.id.tvDrive) != null);
            window.findViewById(R.id.tvDrive).performClick();
            Engine.await(() -> window.findViewById(R.id.btnDriveConnect) != null);
            window.findViewById(R.id.btnDriveConnect).performClick();
            android.widget.ListView files = window.findViewById(R.id.lvDriveFiles);
            Engine.await(() -> files.getAdapter().getCount() == 1);

            new java.io.File(drive, "doc1.meta").delete();
            files.performItemClick(null, 0, 0);
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(engine.app.getString(R.string.problem_trying_to_fetch_metadata), org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        }
    }
}
