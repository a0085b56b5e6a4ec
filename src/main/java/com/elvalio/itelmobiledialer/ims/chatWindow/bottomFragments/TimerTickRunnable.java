/*
 * Performs one recording tick on the fragment's handler. It counts the tick, turns the remaining
 * time into elapsed minutes and seconds, sets both time labels, and scales the recorder's peak
 * amplitude for the waveform view.
 */
package com.elvalio.itelmobiledialer.ims.chatWindow.bottomFragments;

import java.util.Locale;
import java.util.concurrent.TimeUnit;

final class TimerTickRunnable implements Runnable {

    final RecordingTimer timer;
    final long remainingMillis;


    TimerTickRunnable(RecordingTimer recordingTimer, long millis) {
        this.timer = recordingTimer;
        this.remainingMillis = millis;
    }


    @Override
    public final void run() {
        try {
            timer.tickCount++;
            // Elapsed time is the 600000 ms total minus what is left; e.g. 540000 ms remaining
            // gives 60000 ms, shown as "01:00".
            final long elapsedMillis = 600000L - remainingMillis;
            final String time = String.format(Locale.ENGLISH, "%02d:%02d",
                    TimeUnit.MILLISECONDS.toMinutes(elapsedMillis)
                            - TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(elapsedMillis)),
                    TimeUnit.MILLISECONDS.toSeconds(elapsedMillis)
                            - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(elapsedMillis)));
            timer.fragment.timeDisplay.setText(timer.timeText);
            final int maxAmplitude = timer.fragment.recorder.getMaxAmplitude();
            // Uses integer division by 250; e.g. a peak of 5000 draws as 20, and any peak below
            // 250 draws as 0.
            timer.fragment.waveformView.setAmplitude(maxAmplitude / 250);
            timer.fragment.recordingTimeText.setText(time);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
