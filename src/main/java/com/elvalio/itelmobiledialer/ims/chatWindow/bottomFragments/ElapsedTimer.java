/*
 * Counts down the rest of a recording's playback. Once a second it writes the elapsed time,
 * starting from the resume position, into the fragment's playback time label.
 */
package com.elvalio.itelmobiledialer.ims.chatWindow.bottomFragments;

import android.os.CountDownTimer;

import java.util.concurrent.TimeUnit;

final class ElapsedTimer extends CountDownTimer {
    final SoundRecorderFragment.PlaybackPlayer player;
    final int startPosition;
    long elapsedMillis;

    ElapsedTimer(SoundRecorderFragment.PlaybackPlayer playbackPlayer, long durationMillis, int position) {
        // The tick interval is 1000 ms and onTick adds the same step, so the label moves one
        // second per tick without reading the player.
        super(durationMillis, 1000);
        this.player = playbackPlayer;
        this.startPosition = position;
        this.elapsedMillis = startPosition;
    }

    @Override
    public final void onTick(long millisUntilFinished) {
        elapsedMillis += 1000;
        // Gives minutes and seconds, each modulo 60; e.g. 75000 ms shows "01:15".
        String time = String.format("%02d:%02d",
                TimeUnit.MILLISECONDS.toMinutes(elapsedMillis)
                        - TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(elapsedMillis)),
                TimeUnit.MILLISECONDS.toSeconds(elapsedMillis)
                        - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(elapsedMillis)));
        player.fragment.playbackTimeText.setText(time);
    }

    @Override
    public final void onFinish() {
    }
}
