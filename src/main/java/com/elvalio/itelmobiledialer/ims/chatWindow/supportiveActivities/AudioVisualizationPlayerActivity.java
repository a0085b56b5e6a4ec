package com.elvalio.itelmobiledialer.ims.chatWindow.supportiveActivities;

import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.media.audiofx.Visualizer;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.util.Log;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.elvalio.itelmobiledialer.customview.AudioRecordVisualizerView;
import com.elvalio.itelmobiledialer.ims.chatWindow.messageSender.MessageSender;
import com.elvalio.itelmobiledialer.ims.scheduling.TimeSelectionListener;
import com.elvalio.itelmobiledialer.util.BaseActivity;
import com.elvalio.itelmobiledialer.util.ResourceHelper;
import com.elvalio.itelmobiledialer.util.ToastUtil;
import com.elvalio.pbxdialer.R;

import java.util.Locale;
import java.util.concurrent.TimeUnit;

/**
 * Plays a voice message with a seek bar and a wave that follows the sound; the file can be sent
 * on (share) or scheduled for sending at a picked time (menu).
 */
public class AudioVisualizationPlayerActivity extends BaseActivity implements TimeSelectionListener {
    private static final String TAG = "AudioVisualization";
    static final String KEY_FILE_PATH = "KEY_FILE_PATH";
    static final String KEY_AUTO_PLAY = "KEY_AUTO_PLAY";

    String audioFilePath;
    boolean isPlaying;
    AudioPlayer player;
    PlayerControls playerControls;
    private AudioRecordVisualizerView visualizerView;
    private Visualizer visualizer;
    private final Handler handler = new Handler();
    private final Runnable progressRunnable = new AudioProgressRunnable(this);

    /** Opens the player for filePath; autoPlay starts playback at once. */
    public static void start(Context context, String filePath, boolean autoPlay) {
        Intent intent = new Intent(context, AudioVisualizationPlayerActivity.class);
        intent.putExtra(KEY_FILE_PATH, filePath);
        intent.putExtra(KEY_AUTO_PLAY, autoPlay);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.audio_visualization_player_activity);
        audioFilePath = getIntent().getStringExtra(KEY_FILE_PATH);
        visualizerView = (AudioRecordVisualizerView) findViewById(R.id.visualizer);
        playerControls = new PlayerControls();
        player = new AudioPlayer(this);
        try {
            player.load(audioFilePath);
        } catch (Exception e) {
            Log.e(TAG, "cannot play " + audioFilePath, e);
            ToastUtil.showError(ResourceHelper.getString(R.string.file_does_not_exist));
            finish();
            return;
        }
        playerControls.duration = player.getDuration();
        playerControls.seekBar.setMax((int) playerControls.duration);
        playerControls.showDuration(playerControls.duration);
        playerControls.updatePosition(0);

        playerControls.playPauseButton.setOnClickListener(new AudioPlayPauseListener(this));
        playerControls.seekBar.setOnSeekBarChangeListener(new AudioSeekBarListener(this));
        findViewById(R.id.ivShare).setOnClickListener(new AudioShareListener(this));
        findViewById(R.id.ivMenu).setOnClickListener(new AudioMenuListener(this));
        findViewById(R.id.ivClose).setOnClickListener(new AudioCloseListener(this));
        if (getIntent().getBooleanExtra(KEY_AUTO_PLAY, false)) {
            playerControls.playPauseButton.performClick();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        handler.removeCallbacks(progressRunnable);
        if (player != null) {
            player.stopTimer();
            player.release();
        }
        if (visualizer != null) {
            visualizer.release();
        }
    }

    void onPlaybackStarted() {
        playerControls.playPauseButton.setImageResource(R.drawable.ic_message_audio_pause);
        if (visualizer == null) {
            try {
                visualizer = new Visualizer(player.getAudioSessionId());
                visualizer.setCaptureSize(Visualizer.getCaptureSizeRange()[0]);
                visualizer.setEnabled(true);
            } catch (Exception | UnsatisfiedLinkError e) {
                Log.w(TAG, "no visualizer: " + e);
            }
        }
        handler.post(progressRunnable);
    }

    void onPlaybackStopped() {
        playerControls.resetControls();
        handler.removeCallbacks(progressRunnable);
        visualizerView.setAmplitude(0);
    }

    /** Draws the wave for the sound now playing and comes back in 100 ms while playing. */
    void updateProgress() {
        if (!isPlaying) {
            return;
        }
        int amplitude = 0;
        if (visualizer != null && visualizer.getEnabled()) {
            byte[] wave = new byte[visualizer.getCaptureSize()];
            if (visualizer.getWaveForm(wave) == Visualizer.SUCCESS) {
                for (byte b : wave) {
                    amplitude = Math.max(amplitude, Math.abs((b & 0xFF) - 128));
                }
            }
        }
        visualizerView.setAmplitude(amplitude);
        handler.postDelayed(progressRunnable, 100);
    }

    /** The picked moment from the menu: the voice message is scheduled for it. */
    @Override
    public void onTimeSelected(long millis) {
        MessageSender.getInstance().scheduleFile(audioFilePath, millis, true);
        finish();
    }

    static String formatTime(long millis) {
        return String.format(Locale.ENGLISH, "%02d:%02d", TimeUnit.MILLISECONDS.toMinutes(millis),
                TimeUnit.MILLISECONDS.toSeconds(millis) % 60);
    }

    /** The player of the one file; togglePlayback pauses or resumes at the seek bar's position. */
    static final class AudioPlayer extends MediaPlayer {
        final AudioVisualizationPlayerActivity activity;
        private String path;
        private boolean prepared;
        private CountDownTimer timer;

        AudioPlayer(AudioVisualizationPlayerActivity activity) {
            this.activity = activity;
        }

        void load(String path) throws java.io.IOException {
            this.path = path;
            setDataSource(path);
            prepare();
            prepared = true;
        }

        void togglePlayback(PlayerControls controls) {
            if (isPlaying()) {
                pause();
                stopTimer();
                return;
            }
            try {
                if (!prepared) {
                    load(path);
                }
                int position = controls.seekBar.getProgress();
                seekTo(position);
                setOnCompletionListener(new AudioCompletionListener(this, controls));
                start();
                stopTimer();
                timer = new AudioProgressTimer(this, getDuration() - position, position, controls).start();
            } catch (Exception e) {
                Log.e(TAG, "playback failed", e);
                activity.isPlaying = false;
                activity.onPlaybackStopped();
            }
        }

        void stopTimer() {
            if (timer != null) {
                timer.cancel();
                timer = null;
            }
        }

        @Override
        public void reset() {
            stopTimer();
            super.reset();
            prepared = false;
        }

        @Override
        public void stop() throws IllegalStateException {
            stopTimer();
            super.stop();
            prepared = false;
        }
    }

    /** The seek bar, the time labels and the play button. */
    final class PlayerControls {
        final SeekBar seekBar = (SeekBar) findViewById(R.id.seekBar);
        final TextView positionText = (TextView) findViewById(R.id.tvPosition);
        final TextView durationText = (TextView) findViewById(R.id.tvDuration);
        final ImageView playPauseButton = (ImageView) findViewById(R.id.ivPlayPause);
        long duration;

        void updatePosition(long millis) {
            positionText.setText(formatTime(millis));
        }

        void resetControls() {
            playPauseButton.setImageResource(R.drawable.ic_message_audio_play);
        }

        void showDuration(long millis) {
            durationText.setText(formatTime(millis));
        }
    }
}
