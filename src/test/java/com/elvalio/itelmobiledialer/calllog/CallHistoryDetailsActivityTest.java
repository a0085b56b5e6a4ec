package com.elvalio.itelmobiledialer.calllog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Looper;
import android.webkit.MimeTypeMap;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.SeekBar;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;
import com.elvalio.itelmobiledialer.database.DataHelper;
import com.elvalio.itelmobiledialer.dialer.InviteSubscriberContactPickerActivity;
import com.elvalio.itelmobiledialer.dialogues.AudioPlayActivity;
import com.elvalio.itelmobiledialer.phonebook.ContactEntry;
import com.elvalio.pbxdialer.R;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/** A logged call with a recording opens its details, plays, shares and exports it. */
@RunWith(RobolectricTestRunner.class)
public class CallHistoryDetailsActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void recordingPlaysSharesAndGoesToASubscriber() throws Exception {
        File wav = new File(app.getFilesDir(), "recordings/c1.wav");
        wav.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(wav)) {
            out.write(new byte[1644]);
        }
        shadowOf(MimeTypeMap.getSingleton()).addExtensionMimeTypeMapping("wav", "audio/x-wav");
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(wav.getAbsolutePath()), new ShadowMediaPlayer.MediaInfo(3000, 0));
        DataHelper db = DataHelper.newInstance(app);
        db.saveContact(new ContactEntry("", "2002", "Bea", "", "", "2002", "", "", "", 1));
        db.createSubscriber("2002");
        db.addCallLog("1004", 1, System.currentTimeMillis(), 3000, false, wav.getAbsolutePath());

        CallLogActivity log = Robolectric.buildActivity(CallLogActivity.class).setup().get();
        RecyclerView all = CallLogActivityTest.page(log, 0);
        CallLogActivityTest.settle(all, 1);
        all.getChildAt(0).findViewById(R.id.logItemParent).performClick();
        CallHistoryDetailsActivity details = Robolectric.buildActivity(CallHistoryDetailsActivity.class,
                shadowOf(app).getNextStartedActivity()).setup().get();

        assertTrue(details.findViewById(R.id.rl_audio_play_me).isShown());
        details.findViewById(R.id.imageViewPlayPause_me).performClick();
        Intent play = shadowOf(app).getNextStartedActivity();
        AudioPlayActivity player = Robolectric.buildActivity(AudioPlayActivity.class, play).setup().get();
        assertEquals(3000, ((SeekBar) player.findViewById(R.id.audio_seek_bar)).getMax());

        details.findViewById(R.id.iv_others).performClick();
        Intent share = shadowOf(app).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, share.getAction());
        Uri uri = share.<Uri>getParcelableArrayListExtra(Intent.EXTRA_STREAM).get(0);
        assertEquals("com.elvalio.pbxdialer.my.package.name.provider", uri.getAuthority());

        details.findViewById(R.id.iv_share).performClick();
        InviteSubscriberContactPickerActivity picker = Robolectric.buildActivity(InviteSubscriberContactPickerActivity.class,
                shadowOf(app).getNextStartedActivity()).setup().get();
        ListView list = picker.findViewById(R.id.contact_list);
        for (int i = 0; i < 200 && list.getAdapter().getCount() == 0; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        shadowOf(list).populateItems();
        ((CheckBox) list.getChildAt(0).findViewById(R.id.cb_select)).setChecked(true);
        List<String[]> uploads = new ArrayList<>();
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override public void onReceive(Context c, Intent i) { uploads.add(i.getStringArrayExtra("fileupload")); }
        }, new IntentFilter("com.elvalio.itelmobiledialer.dialerguiintent"));
        picker.findViewById(R.id.tv_send).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_confirm).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("2002", uploads.get(0)[0]);
        assertTrue(new File(uploads.get(0)[2]).length() == wav.length());
    }
}
