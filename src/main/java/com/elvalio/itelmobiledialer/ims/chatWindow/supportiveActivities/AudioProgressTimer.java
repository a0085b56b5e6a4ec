/*
 * Countdown timer that ticks every 100 ms over the given span and moves the playback display
 * forward on each tick. The shown time comes from the player itself, while the seek bar follows a
 * local counter.
 */
package com.elvalio.itelmobiledialer.ims.chatWindow.supportiveActivities;

import android.os.CountDownTimer;

final class AudioProgressTimer extends CountDownTimer {
    final AudioVisualizationPlayerActivity.AudioPlayer player;
    long elapsed;
    final int finalProgress;
    final AudioVisualizationPlayerActivity.PlayerControls controls;

    AudioProgressTimer(AudioVisualizationPlayerActivity.AudioPlayer player, long progress, int startProgress, AudioVisualizationPlayerActivity.PlayerControls binding){
        super( progress, 100L );
        this.player = player;
        this.elapsed = startProgress;
        this.finalProgress = startProgress;
        this.controls = binding;
    }

    @Override
    public final void onTick(long progress) {
        // The counter starts at startProgress; for example, 2000 becomes 2100 after the first tick
        // and 2200 after the second.
        this.elapsed += 100L;
        this.controls.updatePosition( this.player.getCurrentPosition());
        this.controls.seekBar.setProgress((int) this.elapsed);
    }

    @Override
    public final void onFinish() {
    }
}
