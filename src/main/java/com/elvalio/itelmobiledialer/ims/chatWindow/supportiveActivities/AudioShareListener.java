/*
 * Share-button handler: it stops playback if it is running, hands the activity's audio file path
 * to the shared message sender, and closes the player screen.
 */
package com.elvalio.itelmobiledialer.ims.chatWindow.supportiveActivities;

import android.view.View;

import com.elvalio.itelmobiledialer.ims.chatWindow.messageSender.MessageSender;

final class AudioShareListener implements View.OnClickListener {
    final AudioVisualizationPlayerActivity activity;

    AudioShareListener(AudioVisualizationPlayerActivity activity){
        this.activity = activity;
    }

    @Override
    public final void onClick(View v)
    {
        if(activity.isPlaying)
        {
            activity.player.stop();
        }

        MessageSender.getInstance().sendAudio(activity.audioFilePath);

        activity.finish();
    }
}
