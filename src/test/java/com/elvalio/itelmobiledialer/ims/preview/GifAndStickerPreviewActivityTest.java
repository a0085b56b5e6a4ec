package com.elvalio.itelmobiledialer.ims.preview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import androidx.recyclerview.widget.RecyclerView;
import com.elvalio.itelmobiledialer.database.ChatMessage;
import com.elvalio.itelmobiledialer.database.DataHelper;
import com.elvalio.itelmobiledialer.ims.chatWindow.ChatWindowActivity;
import com.elvalio.itelmobiledialer.ims.chatWindow.bottomFragments.BottomFragmentTest;
import com.elvalio.itelmobiledialer.ims.chatWindow.supportiveActivities.AudioVisualizationPlayerActivity;
import com.elvalio.itelmobiledialer.testing.Engine;
import com.elvalio.pbxdialer.R;
import java.io.File;
import java.io.FileOutputStream;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

/** A GIF B sends opens full screen, and a voice note B sent plays in the player. */
@RunWith(RobolectricTestRunner.class)
public class GifAndStickerPreviewActivityTest {

    /** The view with that id of the last row that has one, after laying the list out. */
    public static View rowView(RecyclerView list, int id) {
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 2000);
        for (int i = list.getChildCount() - 1; i >= 0; i--) {
            View view = list.getChildAt(i).findViewById(id);
            if (view != null && view.hasOnClickListeners()) {
                return view;
            }
        }
        throw new AssertionError("no row with " + id);
    }

    @Test
    public void receivedGifOpensFullScreenAndVoiceNotePlays() throws Exception {
        try (Engine engine = new Engine().start()) {
            engine.bob.register();
            shadowOf(engine.app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            String gifUrl = engine.servers.http.baseUrl() + "tenor/media/party.gif";
            engine.bob.sendMessage("1001", "gif38", "animated_gif:{{w=160;h=120;LINK=" + gifUrl + "}}");
            Engine.await(() -> Engine.query("SELECT callerid FROM messages WHERE callerid=?", "gif38") != null);
            File note = new File(engine.app.getCacheDir(), "note.m4a");
            try (FileOutputStream out = new FileOutputStream(note)) {
                out.write(new byte[1024]);
            }
            // the voice note as the download leaves it
            ChatMessage voice = new ChatMessage();
            voice.callId = "voice38";
            voice.number = engine.bob.user;
            voice.direction = 1;
            voice.status = 200;
            voice.timestamp = System.currentTimeMillis() - 60000;
            voice.content = "note.m4a";
            voice.filePath = note.getPath();
            voice.mimeType = "Audio";
            DataHelper.getInstance(engine.app).insertMessage(voice);
            ChatWindowActivity window = BottomFragmentTest.openChat(engine);
            RecyclerView list = window.findViewById(R.id.rvMessages);
            Engine.await(() -> list.getAdapter().getItemCount() >= 2);

            rowView(list, R.id.ivPreview).performClick();
            Intent gif = shadowOf(engine.app).getNextStartedActivity();
            assertEquals(gifUrl, gif.getStringExtra("KEY_GIF_URL"));
            GifAndStickerPreviewActivity preview = Robolectric.buildActivity(GifAndStickerPreviewActivity.class, gif).setup().get();
            ImageView image = preview.findViewById(R.id.ivPreview);
            Engine.await(() -> image.getDrawable() != null);

            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(note.getPath()), new ShadowMediaPlayer.MediaInfo(3000, 0));
            rowView(list, R.id.ivPlayPause).performClick();
            Intent play = shadowOf(engine.app).getNextStartedActivity();
            AudioVisualizationPlayerActivity player = Robolectric.buildActivity(AudioVisualizationPlayerActivity.class, play).setup().get();
            assertTrue(ReflectionHelpers.<Boolean>getField(player, "isPlaying"));
        }
    }
}
