package com.elvalio.itelmobiledialer.ims.chatWindow.audio;

import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.widget.SeekBar;

import com.elvalio.pbxdialer.R;

/**
 * Plays voice messages inside their chat rows, one at a time. Playing the message that is already
 * loaded pauses or resumes it; another message stops the current one first. While playing, the
 * row's seek bar and elapsed time follow the player, and dragging the bar seeks. At the end, or on
 * a stop, the row returns to its idle look.
 */
public final class AudioPlayerManager {
    private static final long TICK_MS = 200;
    private static AudioPlayerManager instance;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable ticker = new Runnable() {
        @Override
        public void run() {
            showProgress();
            if (player != null && player.isPlaying()) {
                handler.postDelayed(this, TICK_MS);
            }
        }
    };
    private MediaPlayer player;
    private AudioPlaybackRequest current;

    public static synchronized AudioPlayerManager getInstance() {
        if (instance == null) {
            instance = new AudioPlayerManager();
        }
        return instance;
    }

    public void play(AudioPlaybackRequest request) {
        if (player != null && current != null && current.messageId == request.messageId) {
            // Rows are recycled, so the newest views of this message take over.
            current = request;
            request.seekBar.setMax(player.getDuration());
            request.seekBar.setOnSeekBarChangeListener(new SeekListener(request.messageId));
            showProgress();
            if (player.isPlaying()) {
                player.pause();
                handler.removeCallbacks(ticker);
                request.playPauseButton.setImageResource(R.drawable.ic_message_audio_play);
            } else {
                start();
            }
            return;
        }
        stop();
        current = request;
        try {
            player = new MediaPlayer();
            player.setDataSource(request.filePath);
            player.prepare();
            player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    stop();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            stop();
            return;
        }
        request.seekBar.setMax(player.getDuration());
        request.seekBar.setOnSeekBarChangeListener(new SeekListener(request.messageId));
        start();
    }

    /** Stops the message playing now, if any, and resets its row. */
    public void stop() {
        handler.removeCallbacks(ticker);
        if (player != null) {
            try {
                player.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
            player = null;
        }
        if (current != null) {
            current.seekBar.setProgress(0);
            current.seekBar.setOnSeekBarChangeListener(null);
            current.elapsedView.setText(AudioTimeFormatter.formatMillis(0));
            current.playPauseButton.setImageResource(R.drawable.ic_message_audio_play);
            current = null;
        }
    }

    private void start() {
        player.start();
        current.playPauseButton.setImageResource(R.drawable.ic_message_audio_pause);
        handler.post(ticker);
    }

    private void showProgress() {
        if (player == null || current == null) {
            return;
        }
        int position = player.getCurrentPosition();
        current.seekBar.setProgress(position);
        current.elapsedView.setText(AudioTimeFormatter.formatMillis(position));
    }

    private final class SeekListener implements SeekBar.OnSeekBarChangeListener {
        private final int messageId;

        SeekListener(int messageId) {
            this.messageId = messageId;
        }

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            if (fromUser && player != null && current != null && current.messageId == messageId) {
                player.seekTo(progress);
                current.elapsedView.setText(AudioTimeFormatter.formatMillis(progress));
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
        }
    }
}
