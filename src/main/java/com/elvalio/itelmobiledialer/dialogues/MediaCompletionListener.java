/*
 * Completion listener that returns the player and screen to their start state when a track ends:
 * it resets the player, zeroes the elapsed time and seek bar, refreshes the play icon, shows the
 * total length, stops the visualizers and clears the playing flag.
 */
package com.elvalio.itelmobiledialer.dialogues;

import android.media.MediaPlayer;

final class MediaCompletionListener implements MediaPlayer.OnCompletionListener {
    
    final AudioPlayActivity.AudioPlayer audioPlayer;

    final AudioPlayActivity.PlaybackUi playbackUi;

    MediaCompletionListener(final AudioPlayActivity.AudioPlayer audioPlayer, final AudioPlayActivity.PlaybackUi playbackUi) {
        this.audioPlayer = audioPlayer;
        this.playbackUi = playbackUi;
    }

    @Override
    public final void onCompletion(final MediaPlayer mediaPlayer) {
        this.audioPlayer.reset();
        this.playbackUi.setElapsedMillis(0L);
        this.playbackUi.updatePlayIcon();
        this.playbackUi.showTotalTime(this.playbackUi.totalMillis);
        this.playbackUi.seekBar.setProgress(0);
        AudioPlayActivity.stopVisualizers(this.audioPlayer.activity);
        this.audioPlayer.activity.playing = false;
    }
}
