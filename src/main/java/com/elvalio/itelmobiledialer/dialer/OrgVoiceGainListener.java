/*
 * Tracks one gain seek bar on the in-call screen. Each progress change goes into orgVoiceGain on
 * SipProvider's shared info object, and the bar's gain label is refreshed.
 */
package com.elvalio.itelmobiledialer.dialer;

import android.widget.SeekBar;

import com.elvalio.itelmobiledialer.signalling.SipProvider;

final class OrgVoiceGainListener implements SeekBar.OnSeekBarChangeListener {
    final CallFrameGUIActivity activity;

    OrgVoiceGainListener(CallFrameGUIActivity call_frame_guiactivity) {
        activity = call_frame_guiactivity;
    }

    @Override
    public final void onProgressChanged(SeekBar seekbar, int i, boolean flag) {
        activity.unusedCounterA = i + 1;
        // SeekBar progress starts at 0, so adding one makes the stored gain start at 1; progress 4
        // gives gain 5.
        SipProvider.getStunInfo().orgVoiceGain = 1 + i;
        activity.resetGainLabel(seekbar);
        activity.highlightGainLabel(seekbar, i + 1);
    }

    @Override
    public final void onStartTrackingTouch(SeekBar seekbar) {
    }

    @Override
    public final void onStopTrackingTouch(SeekBar seekbar) {
    }
}
