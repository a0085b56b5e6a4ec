/*
 * Discards the current playback session when clicked. It swaps the playback panel for the record
 * panel, cancels both playback timers, stops and releases the fragment's player and forgets the
 * current recording. It then resets the progress bar and the play icon.
 */
package com.elvalio.itelmobiledialer.ims.chatWindow.bottomFragments;

import android.view.View;

final class ClearRecordingListener implements View.OnClickListener {
    final SoundRecorderFragment fragment;

    ClearRecordingListener(SoundRecorderFragment soundRecorderFragment) {
        this.fragment = soundRecorderFragment;
    }

    @Override
    public final void onClick(View view) {
        fragment.playbackLayout.setVisibility(View.GONE);
        fragment.recordLayout.setVisibility(View.VISIBLE);
        if (fragment.progressTimer != null) {
            fragment.progressTimer.cancel();
        }
        if (fragment.elapsedTimer != null) {
            fragment.elapsedTimer.cancel();
        }
        if (fragment.playbackPlayer != null) {
            if (fragment.playbackPlayer.isPlaying()) {
                fragment.playbackPlayer.stop();
            }
            // The player is released before the field is nulled, so the next play click builds a
            // fresh PlaybackPlayer instead of reusing a released one.
            fragment.playbackPlayer.release();
            fragment.playbackPlayer = null;
        }
        fragment.currentRecording = null;
        fragment.progressBar.setProgress(0);
        fragment.playButton.setImageResource(fragment.playIconRes);
    }
}
