/*
 * Every 100 ms during the rest of playback, copies the player's current position into the
 * recording item and the progress bar, so a later pause and resume continues from there.
 */
package com.elvalio.itelmobiledialer.ims.chatWindow.bottomFragments;

import android.os.CountDownTimer;

final class ProgressTimer extends CountDownTimer {
    final SoundRecorderFragment.PlaybackPlayer player;
    final int startPosition;
    final SoundRecorderFragment.RecordingItem track;
    long elapsedMillis;

    ProgressTimer(SoundRecorderFragment.PlaybackPlayer playbackPlayer, long durationMillis, int position, SoundRecorderFragment.RecordingItem recordingItem) {
        super(durationMillis, 100);
        this.player = playbackPlayer;
        this.startPosition = position;
        this.track = recordingItem;
        this.elapsedMillis = startPosition;
    }

    @Override
    public final void onTick(long millisUntilFinished) {
        elapsedMillis += 100;
        // The position is read from the player, not from elapsedMillis, so the bar follows actual
        // playback.
        track.position = player.getCurrentPosition();
        player.fragment.progressBar.setProgress(player.getCurrentPosition());
    }

    @Override
    public final void onFinish() {
    }
}
