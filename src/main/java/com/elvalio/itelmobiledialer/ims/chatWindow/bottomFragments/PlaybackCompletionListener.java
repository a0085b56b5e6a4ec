/*
 * Handles the end of playback. It resets the player, rewinds the recording to position 0 and
 * clears its state so the next play starts over. It then empties the progress bar and shows the
 * recording's full length in the time label.
 */
package com.elvalio.itelmobiledialer.ims.chatWindow.bottomFragments;

import android.media.MediaPlayer;

import java.util.concurrent.TimeUnit;

final class PlaybackCompletionListener implements MediaPlayer.OnCompletionListener {
    final SoundRecorderFragment.PlaybackPlayer player;
    final SoundRecorderFragment.RecordingItem track;

    PlaybackCompletionListener(SoundRecorderFragment.PlaybackPlayer playbackPlayer, SoundRecorderFragment.RecordingItem recordingItem) {
        this.player = playbackPlayer;
        this.track = recordingItem;
    }

    @Override
    public final void onCompletion(MediaPlayer mediaPlayer) {
        player.reset();
        track.position = 0;
        track.resetState();
        player.fragment.progressBar.setProgress(0);
        // Uses the same minutes:seconds format as the elapsed timer; e.g. a 65000 ms recording
        // shows "01:05".
        String time = String.format("%02d:%02d",
                TimeUnit.MILLISECONDS.toMinutes(track.durationMillis)
                        - TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(track.durationMillis)),
                TimeUnit.MILLISECONDS.toSeconds(track.durationMillis)
                        - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(track.durationMillis)));
        player.fragment.playbackTimeText.setText(time);
    }
}
