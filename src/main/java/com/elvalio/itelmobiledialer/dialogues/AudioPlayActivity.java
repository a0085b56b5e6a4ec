package com.elvalio.itelmobiledialer.dialogues;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.elvalio.itelmobiledialer.ims.scheduling.TimeSelectionListener;
import com.elvalio.itelmobiledialer.util.BaseActivity;
import com.elvalio.pbxdialer.R;
import com.plattysoft.leonids.ParticleSystem;

import java.io.IOException;
import java.util.Locale;

/**
 * Plays one audio file (a call recording or a voice message) with play/pause, a seek bar and the
 * elapsed and total time. With "play_fire_works" the playback is shown with particle effects.
 * For a file that is not yet sent ("isSentOrReceived" false) it offers send, returning the path
 * as "resultFilePath", and send-with-burn-time.
 */
public class AudioPlayActivity extends BaseActivity implements TimeSelectionListener {

    boolean playing = false;
    boolean prepared = false;
    String filePath;
    AudioPlayer audioPlayer;
    PlaybackUi playbackUi;
    ParticleSystem primaryVisualizer, secondaryVisualizer, tertiaryVisualizer, quaternaryVisualizer, quinaryVisualizer;
    private boolean playFireWorks;
    private CountDownTimer progressTimer;
    private final Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_audio_play);
        Intent intent = getIntent();
        filePath = intent.getStringExtra("filePath");
        playFireWorks = intent.getBooleanExtra("play_fire_works", false);
        boolean sentOrReceived = intent.getBooleanExtra("isSentOrReceived", true);

        playbackUi = new PlaybackUi((ImageView) findViewById(R.id.audio_play_pause), (SeekBar) findViewById(R.id.audio_seek_bar),
                (TextView) findViewById(R.id.audio_elapsed), (TextView) findViewById(R.id.audio_total));
        audioPlayer = new AudioPlayer(this);
        playbackUi.seekBar.setOnSeekBarChangeListener(new AudioSeekBarListener(this));
        playbackUi.playPauseIcon.setOnClickListener(new PlayPauseClickListener(this));
        findViewById(R.id.audio_close).setOnClickListener(new AudioCloseListener(this));
        View sendButton = findViewById(R.id.audio_send);
        View burnButton = findViewById(R.id.audio_send_burn);
        sendButton.setOnClickListener(new ResultOkClickListener(this));
        burnButton.setOnClickListener(new ImsDialogClickListener(this));
        int sendVisibility = sentOrReceived ? View.GONE : View.VISIBLE;
        sendButton.setVisibility(sendVisibility);
        burnButton.setVisibility(sendVisibility);

        audioPlayer.prepare(playbackUi);
        // Starts playing at once, as a tap on play would.
        playing = true;
        audioPlayer.updatePlayback(playbackUi);
        if (prepared) {
            startProgressTimer();
        }
    }

    @Override
    protected void onPause() {
        if (playing) {
            playing = false;
            stopVisualizers(this);
            audioPlayer.updatePlayback(playbackUi);
        }
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        cancelProgressTimer();
        audioPlayer.release();
        super.onDestroy();
    }

    /**
     * Returns the file with the picked burn time, as the send button does without one.
     */
    @Override
    public void onTimeSelected(long millis) {
        Intent result = new Intent();
        result.putExtra("resultFilePath", filePath);
        result.putExtra("burnTime", millis);
        setResult(Activity.RESULT_OK, result);
        finish();
    }

    /**
     * Moves the seek bar from the player's position to the end of the file, and starts the
     * particle effects when they are on.
     */
    final void startProgressTimer() {
        cancelProgressTimer();
        int position = audioPlayer.getCurrentPosition();
        progressTimer = new ProgressCountDownTimer(audioPlayer, Math.max(0L, playbackUi.totalMillis - position), position, playbackUi);
        progressTimer.start();
        if (playFireWorks) {
            startVisualizers();
        }
    }

    private void cancelProgressTimer() {
        if (progressTimer != null) {
            progressTimer.cancel();
            progressTimer = null;
        }
    }

    private void startVisualizers() {
        if (primaryVisualizer == null) {
            primaryVisualizer = new ParticleSystem(this, 40, R.drawable.ic_favourite, 1200);
            secondaryVisualizer = new ParticleSystem(this, 40, R.drawable.online, 1200);
            tertiaryVisualizer = new ParticleSystem(this, 40, R.drawable.offline, 1200);
            quaternaryVisualizer = new ParticleSystem(this, 40, R.drawable.ic_cancel_favourite, 1200);
            quinaryVisualizer = new ParticleSystem(this, 40, R.drawable.ic_message_audio_play, 1200);
        }
        // Staggered so the bursts follow one another.
        handler.post(new PrimaryVisualizerRunnable(this));
        handler.postDelayed(new SecondaryVisualizerRunnable(this), 200);
        handler.postDelayed(new TertiaryVisualizerRunnable(this), 400);
        handler.postDelayed(new QuaternaryVisualizerRunnable(this), 600);
        handler.postDelayed(new QuinaryVisualizerRunnable(this), 800);
    }

    /**
     * Stops the progress timer and every particle effect.
     */
    static void stopVisualizers(AudioPlayActivity activity) {
        activity.cancelProgressTimer();
        activity.handler.removeCallbacksAndMessages(null);
        ParticleSystem[] visualizers = {activity.primaryVisualizer, activity.secondaryVisualizer, activity.tertiaryVisualizer,
                activity.quaternaryVisualizer, activity.quinaryVisualizer};
        for (ParticleSystem visualizer : visualizers) {
            if (visualizer != null) {
                visualizer.stopEmitting();
            }
        }
    }

    /**
     * Brings the player in line with the playing flag and the seek bar.
     */
    static void refreshPlayback(AudioPlayActivity activity) {
        activity.audioPlayer.updatePlayback(activity.playbackUi);
        if (activity.playing) {
            activity.startProgressTimer();
        }
    }

    /**
     * The views of the player: play/pause icon, seek bar, elapsed and total time.
     */
    final class PlaybackUi {
        final ImageView playPauseIcon;
        final SeekBar seekBar;
        final TextView elapsedText;
        final TextView totalText;
        long totalMillis;
        private long elapsedMillis;

        PlaybackUi(ImageView playPauseIcon, SeekBar seekBar, TextView elapsedText, TextView totalText) {
            this.playPauseIcon = playPauseIcon;
            this.seekBar = seekBar;
            this.elapsedText = elapsedText;
            this.totalText = totalText;
        }

        /** The position in ms the player resumes from, shown as the elapsed time. */
        final void setPosition(int millis) {
            setElapsedMillis(millis);
        }

        final void setElapsedMillis(long millis) {
            elapsedMillis = millis;
            elapsedText.setText(formatTime(millis));
        }

        final long getElapsedMillis() {
            return elapsedMillis;
        }

        final void updatePlayIcon() {
            playPauseIcon.setImageResource(AudioPlayActivity.this.playing ? R.drawable.ic_message_audio_pause : R.drawable.ic_message_audio_play);
        }

        final void showTotalTime(long millis) {
            totalText.setText(formatTime(millis));
        }

        /** m:ss, e.g. 125000 ms gives "2:05". */
        String formatTime(long millis) {
            long seconds = millis / 1000;
            return String.format(Locale.ENGLISH, "%d:%02d", seconds / 60, seconds % 60);
        }
    }

    /**
     * The media player of the screen; it follows the activity's playing flag.
     */
    static final class AudioPlayer {
        final AudioPlayActivity activity;
        private MediaPlayer mediaPlayer;

        AudioPlayer(AudioPlayActivity activity) {
            this.activity = activity;
        }

        /** Opens the file and shows its length; a file that cannot be read leaves prepared false. */
        final void prepare(PlaybackUi ui) {
            mediaPlayer = new MediaPlayer();
            try {
                mediaPlayer.setDataSource(activity.filePath);
                mediaPlayer.prepare();
                mediaPlayer.setOnCompletionListener(new MediaCompletionListener(this, ui));
                ui.totalMillis = mediaPlayer.getDuration();
                activity.prepared = true;
            } catch (IOException | RuntimeException e) {
                Log.e("AudioPlayActivity", "cannot play " + activity.filePath + ": " + e);
                activity.prepared = false;
            }
            ui.seekBar.setMax((int) ui.totalMillis);
            ui.showTotalTime(ui.totalMillis);
            ui.setElapsedMillis(0L);
        }

        /**
         * Plays from the seek bar's position when the activity is playing, else pauses.
         */
        final void updatePlayback(PlaybackUi ui) {
            ui.updatePlayIcon();
            if (!activity.prepared) {
                return;
            }
            if (activity.playing) {
                mediaPlayer.seekTo((int) ui.getElapsedMillis());
                mediaPlayer.start();
            } else if (mediaPlayer.isPlaying()) {
                mediaPlayer.pause();
            }
        }

        final int getCurrentPosition() {
            return activity.prepared ? mediaPlayer.getCurrentPosition() : 0;
        }

        final void stop() {
            activity.playing = false;
            if (activity.prepared && mediaPlayer.isPlaying()) {
                mediaPlayer.pause();
            }
            stopVisualizers(activity);
        }

        /** Back to the start after the end of the file. */
        final void reset() {
            activity.playing = false;
            if (activity.prepared) {
                mediaPlayer.pause();
                mediaPlayer.seekTo(0);
            }
        }

        final void release() {
            if (mediaPlayer != null) {
                mediaPlayer.release();
                mediaPlayer = null;
                activity.prepared = false;
            }
        }
    }
}
