/*
 * Menu-button handler that stops playback if it is running and then opens a burn-time picker
 * dialog, passing the player activity in both constructor arguments.
 */
package com.elvalio.itelmobiledialer.ims.chatWindow.supportiveActivities;

import android.view.View;

import com.elvalio.itelmobiledialer.ims.scheduling.BurnTimePickerDialog;

final class AudioMenuListener implements View.OnClickListener {
    final AudioVisualizationPlayerActivity activity;

    AudioMenuListener(AudioVisualizationPlayerActivity activity){
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        if (activity.isPlaying) {
            activity.player.stop();
        }

        BurnTimePickerDialog burnTimePickerDialog = new BurnTimePickerDialog(activity, activity);
        burnTimePickerDialog.show();
    }
}
