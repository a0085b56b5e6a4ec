/*
 * Toggles playback on each tap, with the activity's isPlaying flag as the state that decides the
 * branch. The flag is flipped before the player is toggled with the shared controls, and the
 * activity is told that playback started or stopped.
 */
package com.elvalio.itelmobiledialer.ims.chatWindow.supportiveActivities;

import android.view.View;

final class AudioPlayPauseListener implements View.OnClickListener {
    final AudioVisualizationPlayerActivity activity;

    AudioPlayPauseListener(AudioVisualizationPlayerActivity activity){
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        if(!activity.isPlaying)
        {
            activity.isPlaying = true;
            activity.player.togglePlayback(activity.playerControls);
            activity.onPlaybackStarted();
        } else
        {
            activity.isPlaying = false;
            activity.onPlaybackStopped();
            activity.player.togglePlayback(activity.playerControls);
        }
    }
}
