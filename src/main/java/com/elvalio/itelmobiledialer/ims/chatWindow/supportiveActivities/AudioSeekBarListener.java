/*
 * Keeps the seek bar and the player in step while the user drags. Any progress change updates the
 * shown position. Touching the bar pauses playback if it is running, and releasing it applies the
 * final position and then toggles playback according to the isPlaying flag.
 */
package com.elvalio.itelmobiledialer.ims.chatWindow.supportiveActivities;

import android.widget.SeekBar;

final class AudioSeekBarListener implements SeekBar.OnSeekBarChangeListener {
    final AudioVisualizationPlayerActivity activity;

    AudioSeekBarListener(AudioVisualizationPlayerActivity activity){
        this.activity = activity;
    }

    @Override
    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // This reads the bar's own value rather than the progress argument, and it runs for both
        // user drags and programmatic setProgress calls.
        activity.playerControls.updatePosition(seekBar.getProgress());
    }

    @Override
    public final void onStartTrackingTouch(SeekBar seekBar)
    {
        if(activity.isPlaying)
        {
            activity.isPlaying = false;
            activity.onPlaybackStopped();

            activity.player.togglePlayback(activity.playerControls);
        }
    }

    @Override
    public final void onStopTrackingTouch(SeekBar seekBar)
    {
        int progress = seekBar.getProgress();
        activity.playerControls.updatePosition(progress);

        // Touching the bar has already cleared isPlaying, so a release normally takes this branch
        // and resumes playback.
        if(!activity.isPlaying)
        {
            activity.isPlaying = true;
            activity.player.togglePlayback(activity.playerControls);

            activity.onPlaybackStarted();
        } else
        {
            activity.isPlaying = false;
            activity.player.togglePlayback(activity.playerControls);
            activity.onPlaybackStopped();


        }
    }
}
