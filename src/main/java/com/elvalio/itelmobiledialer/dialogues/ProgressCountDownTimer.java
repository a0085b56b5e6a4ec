/*
 * Countdown timer that ticks every 100 ms and moves the playback progress forward while audio
 * plays.
 */
package com.elvalio.itelmobiledialer.dialogues;

import android.os.CountDownTimer;

final class ProgressCountDownTimer extends CountDownTimer {
    
    final AudioPlayActivity.AudioPlayer audioPlayer;

    final int index;

    long elapsedMillis;

    final AudioPlayActivity.PlaybackUi playbackUi;

    ProgressCountDownTimer(final AudioPlayActivity.AudioPlayer audioPlayer, final long millisInFuture, final int index, final AudioPlayActivity.PlaybackUi playbackUi) {
        super(millisInFuture, 100L);
        this.audioPlayer = audioPlayer;
        this.index = index;
        this.playbackUi = playbackUi;
        // progress counts on from the given start value
        this.elapsedMillis = index;
    }

    @Override
    public final void onFinish() {

    }

    @Override
    public final void onTick(long millisUntilFinished) {
        // The bar advances by counting ticks, while the position label reads the player's own
        // position; starting at 2000, five ticks put the bar at 2500.
        elapsedMillis += 100L;
        this.playbackUi.setPosition(audioPlayer.getCurrentPosition());
        this.playbackUi.seekBar.setProgress((int) elapsedMillis);
    }
}
