/*
 * Seek-bar listener that pauses playback while the thumb is dragged and toggles it on release,
 * keeping the activity's playing flag, visualizers and progress timer in step.
 */
package com.elvalio.itelmobiledialer.dialogues;

import android.widget.SeekBar;

final class AudioSeekBarListener implements SeekBar.OnSeekBarChangeListener {
    
    final AudioPlayActivity activity;

    AudioSeekBarListener(final AudioPlayActivity activity) {
        this.activity = activity;
    }

    /**
     * Runs for every progress change, including ones made in code, and takes the value from the
     * bar rather than from the progress argument.
     */
    public final void onProgressChanged(final SeekBar seekBar, final int progress, final boolean fromUser) {
        this.activity.playbackUi.setPosition(seekBar.getProgress());
    }

    public final void onStartTrackingTouch(final SeekBar seekBar) {
        if (this.activity.playing) {
            this.activity.playing = false;
            AudioPlayActivity.stopVisualizers(this.activity);
            this.activity.audioPlayer.updatePlayback(this.activity.playbackUi);
        }
    }

    public final void onStopTrackingTouch(final SeekBar seekBar) {
        this.activity.playbackUi.setPosition(seekBar.getProgress());
        // A drag started while paused leaves playing false, so releasing the thumb resumes
        // playback and restarts the timer unless the flag changed meanwhile.
        if (!this.activity.playing) {
            this.activity.playing = true;
            this.activity.audioPlayer.updatePlayback(this.activity.playbackUi);
            this.activity.startProgressTimer();
        } else {
            this.activity.playing = false;
            this.activity.audioPlayer.updatePlayback(this.activity.playbackUi);
            AudioPlayActivity.stopVisualizers(this.activity);
        }
    }
}
