/*
 * Close-button handler for the audio player screen: it stops the player only when the activity's
 * isPlaying flag is set, then finishes the activity.
 */
package com.elvalio.itelmobiledialer.ims.chatWindow.supportiveActivities;

import android.view.View;

final class AudioCloseListener implements View.OnClickListener {
    final AudioVisualizationPlayerActivity activity;

    AudioCloseListener(AudioVisualizationPlayerActivity activity){
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        if (activity.isPlaying) {
            activity.player.stop();
        }

        activity.finish();
    }
}
