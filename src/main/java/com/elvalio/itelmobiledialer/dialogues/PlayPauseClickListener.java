/*
 * Click handler that toggles the activity's playing flag and passes the change to the audio
 * player.
 */
package com.elvalio.itelmobiledialer.dialogues;

import android.view.View;

final class PlayPauseClickListener implements View.OnClickListener {
    
    final AudioPlayActivity activity;

    PlayPauseClickListener(final AudioPlayActivity activity) {
        this.activity = activity;
    }

    public final void onClick(final View view) {
        if (!this.activity.playing) {
            this.activity.playing = true;
            this.activity.audioPlayer.updatePlayback(this.activity.playbackUi);
            // The progress timer starts only once the media is prepared; pausing instead stops the
            // visualizers before the player is updated.
            if (this.activity.prepared) {
                this.activity.startProgressTimer();
            }
        } else {
            this.activity.playing = false;
            AudioPlayActivity.stopVisualizers(this.activity);
            this.activity.audioPlayer.updatePlayback(this.activity.playbackUi);
        }
    }
}
