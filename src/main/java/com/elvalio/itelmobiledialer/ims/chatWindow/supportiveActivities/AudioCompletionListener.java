/*
 * Runs when the media player reaches the end of the clip. It resets the player and returns every
 * control to its start state: position and seek bar go to zero, the full duration is shown again,
 * and the activity's playing flag is cleared.
 */
package com.elvalio.itelmobiledialer.ims.chatWindow.supportiveActivities;

import android.media.MediaPlayer;

final class AudioCompletionListener implements MediaPlayer.OnCompletionListener {
    final AudioVisualizationPlayerActivity.AudioPlayer player;
    final AudioVisualizationPlayerActivity.PlayerControls controls;

    AudioCompletionListener(AudioVisualizationPlayerActivity.AudioPlayer player, AudioVisualizationPlayerActivity.PlayerControls controls){
        this.player = player;
        this.controls = controls;
    }

    @Override
    public final void onCompletion(MediaPlayer mp) {
        this.player.reset();
        this.controls.updatePosition( 0L );
        this.controls.resetControls();
        this.controls.showDuration( this.controls.duration );
        this.controls.seekBar.setProgress(0);
        this.player.activity.onPlaybackStopped();
        // Cleared last, so the next play/pause tap takes the start branch and plays again.
        this.player.activity.isPlaying = false;
    }
}
