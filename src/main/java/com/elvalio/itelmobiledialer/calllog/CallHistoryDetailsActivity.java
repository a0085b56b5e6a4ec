/*
 * Shows one call-log entry. onCreate reads the number, record id, name, photo, duration,
 * timestamp, call type and recording path from the launching Intent's extras, fills the header
 * views and wires the call, message, email and export buttons to listener objects. A PlaybackState
 * reads the recording's length through MediaMetadataRetriever to size the seek bar and print the
 * length. onStop uses that state and the RecordingPlayer to pause playback, save the position and
 * cancel the countdown timer. The static helpers take the activity as an argument, and openFile
 * uses determineMimeType to choose between the in-app audio player and an external viewer.
 */
package com.elvalio.itelmobiledialer.calllog;

import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.elvalio.itelmobiledialer.database.DataHelper;
import com.elvalio.itelmobiledialer.dialogues.AudioPlayActivity;
import com.elvalio.itelmobiledialer.phonebook.ContactEntry;
import com.elvalio.itelmobiledialer.profile.ProfileManager;
import com.elvalio.itelmobiledialer.util.AppContextHolder;
import com.elvalio.itelmobiledialer.util.BaseActivity;
import com.elvalio.itelmobiledialer.util.DialerUtils;
import com.elvalio.itelmobiledialer.util.GenericFileProvider;
import com.elvalio.pbxdialer.R;

import java.io.File;
import java.net.MalformedURLException;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;

/**
 * Fields without the private modifier are package-visible, so other classes in this package that
 * receive the activity can read them.
 */
public class CallHistoryDetailsActivity extends BaseActivity implements View.OnClickListener {

    TextView durationText, dateTimeText, pinText, nameText;
    private TextView statusText, timerText;
    ImageButton backButton;
    private ImageButton cancelAudioButton;
    private ImageView playPauseIcon, callTypeIcon, menuIcon;
    ImageView contactImage;
    Long callDateTime;
    RecordingPlayer player;
    private SeekBar progressSeekBar;
    LinearLayout audioPlayLayout;
    ImageView shareIcon, emailIcon, othersIcon;
    /**
     * Built in onCreate for the recording at filePath; onStop reads its playing flag and writes
     * the paused position back into it.
     */
    PlaybackState playbackState;
    private Handler handler = null;
    CountDownTimer countDownTimer = null;
    /**
     * Both come from Intent extras; filePath is null or empty when the entry has no recording, and
     * that hides the player and the export icons.
     */
    String filePath = "", number;
    /**
     * recordId starts as -1, but onCreate overwrites it with the "_id" extra, which is null if
     * that extra is absent.
     */
    String recordId = "-1", nativeCallId;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_call_history_details);
        backButton = (ImageButton) findViewById(R.id.btn_back);
        backButton.setOnClickListener(this);
        dateTimeText = (TextView) findViewById(R.id.tv_date_time);
        durationText = (TextView) findViewById(R.id.tv_duration);
        pinText = (TextView) findViewById(R.id.tvPIN);
        nameText = (TextView) findViewById(R.id.tv_name);
        statusText = (TextView) findViewById(R.id.tv_status);
        playPauseIcon = (ImageView) findViewById(R.id.imageViewPlayPause_me);
        timerText = (TextView) findViewById(R.id.tv_timer_me);
        progressSeekBar = (SeekBar) findViewById(R.id.seekBar_me);
        audioPlayLayout = (LinearLayout) findViewById(R.id.rl_audio_play_me);
        cancelAudioButton = (ImageButton) findViewById(R.id.imageButtonCancelAudio_me);
        shareIcon = (ImageView) findViewById(R.id.iv_share);
        emailIcon = (ImageView) findViewById(R.id.iv_email);
        othersIcon = (ImageView) findViewById(R.id.iv_others);
        menuIcon = (ImageView) findViewById(R.id.imageViewMenu);

        Intent intent = getIntent();

        // Created in onCreate, so this Handler is bound to the main thread's Looper.
        handler = new Handler();

        contactImage = (ImageView) findViewById(R.id.iv_contact_image);


        number = intent.getStringExtra("number");
        // getExtras() returns null when the Intent carries no extras, so this line needs at least
        // one extra to be present.
        recordId = intent.getExtras().getString("_id");
        Log.e("number", number);

        // A stored profile picture takes precedence over the photo_uri extra. The file's
        // modification time is the Glide signature, so a replaced picture gets a new cache key and
        // is loaded fresh, and the disk cache is turned off entirely.
        if(ProfileManager.profilePictureExists(this, number)) {
            final File file = ProfileManager.getProfilePictureFile(this, number);
            final String path = file.getAbsolutePath();
            com.bumptech.glide.Glide.with(this).load(path).centerCrop()
                    .thumbnail(0.25f)
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .signature(new com.bumptech.glide.signature.StringSignature(String.valueOf(file.lastModified())))
                    .into(contactImage);

        } else {
            // Fallback: load the caller-supplied URI with a tenth-size preview first, or show the
            // placeholder drawable when the extra is null or empty.
            String photoUri = intent.getStringExtra("photo_uri");
            if (photoUri != null && photoUri.length() > 0) {

                com.bumptech.glide.Glide.with(this)
                        .load(photoUri)
                        .centerCrop()
                        .thumbnail(0.1f)
                        .diskCacheStrategy(DiskCacheStrategy.NONE)
                        .into(contactImage);

            } else {
                contactImage.setImageResource(R.drawable.pic_phonebook_no_image);
            }
        }

        if (intent.getStringExtra("duration") != null)
            durationText.setText(intent.getStringExtra("duration"));

        durationText.setText(intent.getStringExtra("duration"));
        String pin = intent.getStringExtra("number");
        // The number extra must be non-null here. The literal "Unknown", in any letter case, makes
        // the PIN line show the name instead of the converted number.
        if (!pin.equalsIgnoreCase("Unknown")) {
            pinText.setText(DialerUtils.underscoreToAtSign(pin));
        } else {
            pinText.setText(intent.getStringExtra("name"));
        }

        nameText.setText(intent.getStringExtra("name"));
        // A missing timestamp defaults to 0, which formats as the epoch in the device time zone;
        // the pattern prints English month abbreviations and a 24-hour clock.
        callDateTime = intent.getLongExtra("call_date_time", 0);
        SimpleDateFormat sdf = new SimpleDateFormat("MMM dd, yyyy HH:mm", Locale.ENGLISH);
        dateTimeText.setText(sdf.format(callDateTime));
        DecimalFormat twoDForm = new DecimalFormat("#.##");

        // Directory lookup by the raw number. When it returns null, the status line stays blank
        // and the email listener receives null.
        ContactEntry entry = DataHelper.getDefaultInstance().findContactByPin(number);




        filePath = intent.getExtras().getString("file_path");
        Log.e("file_path", " " + filePath);
        // Without a recording, the player and the three export icons are hidden, but their click
        // listeners below are still attached.
        if (filePath == null || filePath.length() == 0) {
            audioPlayLayout.setVisibility(View.INVISIBLE);

            shareIcon.setVisibility(View.INVISIBLE);
            emailIcon.setVisibility(View.INVISIBLE);
            othersIcon.setVisibility(View.INVISIBLE);
        }
        shareIcon.setOnClickListener(new ExportRecordClickListener(CallHistoryDetailsActivity.this));
        emailIcon.setOnClickListener(new AttachRecordClickListener(CallHistoryDetailsActivity.this));
        othersIcon.setOnClickListener(new ShareRecordClickListener(CallHistoryDetailsActivity.this));

        findViewById(R.id.chat_button).setOnClickListener(new StartImsClickListener(CallHistoryDetailsActivity.this));

            // The video call row is made visible whatever the entry contains.
            findViewById(R.id.video_call_holder).setVisibility(View.VISIBLE);

        findViewById(R.id.audio_call_button).setOnClickListener(new StartCallClickListener(CallHistoryDetailsActivity.this));
        findViewById(R.id.video_call_button).setOnClickListener(new StartVideoCallClickListener(CallHistoryDetailsActivity.this));
        findViewById(R.id.video_call_view).setVisibility(View.VISIBLE);
        findViewById(R.id.cellular_call_button).setOnClickListener(new DialCallClickListener(CallHistoryDetailsActivity.this));
        findViewById(R.id.sms_button).setOnClickListener(new SmsClickListener(CallHistoryDetailsActivity.this));
        findViewById(R.id.email_button).setOnClickListener(new EmailContactClickListener(CallHistoryDetailsActivity.this, entry));


        if (entry != null) {
            statusText.setText(entry.designation + ", " + entry.officeName);
        }

        // PlaybackState is built even with an empty path: the retriever then fails, the duration
        // stays 0 and the timer shows "(00:00)".
        playbackState = new PlaybackState(filePath);
        playbackState.playPauseIcon = playPauseIcon;
        playbackState.playPauseIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_message_audio_play));
        playbackState.showDuration(timerText);
        playbackState.progressBar = progressSeekBar;
        // The seek bar range is in milliseconds, so a 125000 ms recording gives a max of 125000.
        // The bar stays disabled so it can't be dragged before playback starts.
        playbackState.progressBar.setMax((int) playbackState.duration);
        playbackState.progressBar.setProgress(0);
        playbackState.progressBar.setEnabled(false);
        playPauseIcon.setOnClickListener(new OpenRecordClickListener(CallHistoryDetailsActivity.this));
        cancelAudioButton.setOnClickListener(new HideCallDetailsClickListener(CallHistoryDetailsActivity.this));

        callTypeIcon = (ImageView) findViewById(R.id.iv_call_type);
        // Call type codes: 0 is incoming, 1 outgoing and 2 missed. -1 (extra absent) or any other
        // value leaves the layout's default icon.
        int type = getIntent().getExtras().getInt("callType", -1);
        nativeCallId = getIntent().getExtras().getString("native_call_id");

        if (type == 0) {
            callTypeIcon.setImageResource(R.drawable.ic_incoming_call);
        } else if (type == 2) {
            callTypeIcon.setImageResource(R.drawable.ic_missed_call);
        } else if (type == 1) {
            callTypeIcon.setImageResource(R.drawable.ic_outgoing_call);
        }

        menuIcon.setOnClickListener(new SendMessageClickListener(this));
    }

    @Override
    public void onClick(View v) {
        // Only the back button is routed here; the other views get their own listener objects in
        // onCreate.
        switch (v.getId()) {
            case R.id.btn_back:
                super.onBackPressed();
                break;
        }
    }

    /**
     * Playback bookkeeping shared between onCreate, which fills the views and duration, and
     * onStop, which reads playing and stores position.
     */
    final class PlaybackState {
        boolean playing = false;
        long position = 0;
        /**
         * Recording length in milliseconds, or 0 when it can't be read.
         */
        long duration;
        ImageView playPauseIcon;
        TextView durationText;
        SeekBar progressBar;
        String filePath;

        public PlaybackState(String uri) {
            filePath = uri;
            duration = parseDurationMillis(filePath);
        }

        /**
         * Returns the duration metadata as milliseconds. An unreadable source returns 0 after the
         * retriever is released. A missing duration value makes parseLong throw, and the outer
         * catch turns that into 0. On API level 9 and below nothing is read.
         */
        private long parseDurationMillis(String path) {
            long milliseconds = 0L;
            try {
                if (android.os.Build.VERSION.SDK_INT > 9) {
                    MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                    try {
                        retriever.setDataSource(path);
                    } catch (IllegalArgumentException e) {
                        e.printStackTrace();
                        retriever.release();
                        return milliseconds;
                    }

                    String time = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                    Log.d("Orvel", "Duration before parsing - " + time);
                    retriever.release();
                    milliseconds = Long.parseLong(time);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
            return milliseconds;
        }

        /**
         * Must run before onStop reads durationText. The padding spaces and parentheses are part
         * of the shown text, e.g. "   (2:05)   ".
         */
        public final void showDuration(TextView durationText) {
            this.durationText = durationText;
            this.durationText.setText("   (" + formatDuration(filePath) + ")   ");
        }

        /**
         * Reads the length from the file again instead of reusing the duration field, and formats
         * it as minutes:seconds with only the seconds zero-padded.
         */
        private String formatDuration(String path) {
            String duration = "00:00";
            try {
                if (android.os.Build.VERSION.SDK_INT > 9) {
                    MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                    try {
                        retriever.setDataSource(path);
                    } catch (IllegalArgumentException e) {
                        e.printStackTrace();
                        retriever.release();
                        return duration;
                    }
                    String time = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                    Log.d("Orvel", "Duration before parsing - " + time);
                    retriever.release();
                    long milliSeconds = Long.parseLong(time);
                    // Worked example: 125000 ms gives 125000 % 60000 = 5000, so 5 seconds padded
                    // to "05", and 125000 / 60000 = 2 minutes, producing "2:05".
                    int seconds = ((int) (milliSeconds % (1000 * 60))) / 1000;
                    String remainingSeconds = (seconds < 10) ? "0" + seconds : String.valueOf(seconds);
                    int minutes = (int) milliSeconds / (1000 * 60);
                    duration = String.valueOf(minutes) + ":" + remainingSeconds;
                    Log.d("Orvel", "Duration after parsing - " + duration);
                }

            } catch (Exception e) {
                // missing or unparsable duration: fall back to 00:00
            }
            return duration;
        }
    }

    /**
     * MediaPlayer subclass that carries a back-reference to the activity; onStop reaches the
     * countdown timer through it.
     */
    final class RecordingPlayer extends MediaPlayer {
        CallHistoryDetailsActivity activity;
    }

    /**
     * Converts the file to a file: URL, takes the extension from it and asks MimeTypeMap for the
     * type, e.g. "call.mp3" gives "audio/mpeg". Returns null for an unknown or missing extension,
     * or when either caught exception occurs.
     */
    private static String determineMimeType(File file) {
        String type = null;
        try {
            String url;
            url = file.toURI().toURL().toString();
            String extension1 = MimeTypeMap.getFileExtensionFromUrl(url);
            String extension2 = extension1;
            type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension2);
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
            e.printStackTrace();
            Log.e("PBXDialer", "Eexeption in determineFileMimeType");
        }
        return type;
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Acts only while a recording is playing. It stores the player's current position into the
        // state, shows that position as m:ss, pauses and resets the player, switches the icon back
        // to play and cancels the countdown.
        if (playbackState != null && playbackState.playing) {
            RecordingPlayer player = this.player;
            PlaybackState playbackState = this.playbackState;
            long position = player.getCurrentPosition();
            playbackState.position = position;
            TextView durationText = this.playbackState.durationText;
            String duration = "";
            // A zero or negative position is shown as "0:00" instead of being computed.
            if (position <= 0) {
                duration = "0:00";
            } else {
                // Example: position 61500 ms leaves 1500 ms after whole minutes, so 1 second
                // padded to "01", and 1 minute, giving "1:01".
                int seconds = ((int) (position % (1000 * 60))) / 1000;
                String remainingSeconds = (seconds < 10) ? "0" + seconds : String.valueOf(seconds);
                int minutes = (int) position / (1000 * 60);
                duration = String.valueOf(minutes) + ":" + remainingSeconds;
                Log.d("Orvel", "Duration after parsing - " + duration);
            }

            durationText.setText(duration);
            player.pause();
            // reset() returns the MediaPlayer to its idle state, so a later play has to set the
            // data source and prepare again.
            player.reset();
            this.playbackState.playing = false;
            playbackState.playing = false;
            this.playbackState.playPauseIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_message_audio_play));
            player.activity.countDownTimer.cancel();
        }
    }

    static void shareRecording(CallHistoryDetailsActivity activity, Uri uri) {
        ArrayList<Uri> uris = new ArrayList<>();
        uris.add(uri);
        Intent intent = new Intent(Intent.ACTION_SEND_MULTIPLE);
        intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
        intent.putExtra(Intent.EXTRA_TEXT, activity.getString(R.string.call_record_text));
        intent.putExtra(Intent.EXTRA_SUBJECT, activity.getString(R.string.call_record_subject));
        intent.setType("audio/*");
        activity.startActivity(Intent.createChooser(intent, activity.getString(R.string.share_via)));
    }

    /**
     * Sent through LocalBroadcastManager, so only receivers registered with it in this process for
     * this action string get the key/value pair.
     */
    static void sendDialerBroadcast(CallHistoryDetailsActivity activity, String key, String value) {
        Intent intent = new Intent("com.elvalio.itelmobiledialer.dialerguiintent");
        intent.putExtra(key, value);
        androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
    }

    /**
     * Chooses by MIME type. Audio goes to AudioPlayActivity with the absolute path and the
     * visualization preference, which defaults to true. Other known types open in an external app
     * through a content URI, and an unknown type only shows a toast.
     */
    static void openFile(CallHistoryDetailsActivity activity, File file) {
        String type = determineMimeType(file);
        Log.d("Pvance", "File Name " + file.getName() + " Type " + type);
        if (type != null) {
            // audio files are played in the app's own player
            if (type.contains("audio")) {
                try {
                    Intent intent = new Intent(activity, AudioPlayActivity.class);
                    intent.putExtra("filePath", file.getAbsolutePath());
                    intent.putExtra("isSentOrReceived", true);
                    intent.putExtra("play_fire_works",
                            activity.getSharedPreferences("PBXDialer", MODE_PRIVATE)
                                    .getBoolean("VISUALIZATION_OF_VOICE_MESSAGES", true));
                    activity.startActivity(intent);
                    return;
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.e("Orvel", "Exception in opening audio file");
                    return;
                }
            }
            Intent intent = new Intent(Intent.ACTION_VIEW);
            // Builds the provider authority from the app's package name plus a fixed suffix, then
            // maps the file to a content URI for the viewing app.
            String authority = AppContextHolder.getInstance().getContext().getPackageName() + ".my.package.name.provider";
            Uri fileUri = GenericFileProvider.getUriForFile(AppContextHolder.getInstance().getContext(), authority, file);
            Log.d("fileUri", "openDocument: fileUri " + fileUri);
            intent.setDataAndType(fileUri, type);
            // setFlags replaces any existing flags with just the read grant, which lets the
            // receiving app open the content URI.
            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            activity.startActivity(intent);
            return;
        }
        Log.d("Pvance", "Showing alert dialog: can not determine file type");
        Toast.makeText(activity.getApplicationContext(), R.string.can_not_determine_file_type, Toast.LENGTH_SHORT).show();
    }
}
