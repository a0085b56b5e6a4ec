/*
 * Limits a recording to 600000 ms, which is ten minutes, and posts a TimerTickRunnable to the
 * fragment's handler every 500 ms. When time runs out it sets the label to zero, resets the
 * recording and flattens the waveform.
 */
package com.elvalio.itelmobiledialer.ims.chatWindow.bottomFragments;

import android.os.CountDownTimer;

final class RecordingTimer extends CountDownTimer {

    final SoundRecorderFragment fragment;

    int tickCount = 0;
    String timeText = "00:00";

    RecordingTimer(final SoundRecorderFragment soundRecorderFragment) {
        super(600000L, 500);
        this.fragment = soundRecorderFragment;
    }

    @Override
    public final void onTick(final long remainingMillis) {
        fragment.handler.post(new TimerTickRunnable(this, remainingMillis));
    }

    @Override
    public final void onFinish() {
        tickCount = 0;
        timeText = "00:00";
        fragment.timeDisplay.setText(timeText);
        fragment.resetRecording();
        fragment.waveformView.setAmplitude(0);
    }
}
