/*
 * Mirrors a gain seek bar into SipProvider.activeCount and saves the raw progress under
 * voice_gain_value in the activity's preferences.
 */
package com.elvalio.itelmobiledialer.dialer;

import android.widget.SeekBar;

import com.elvalio.itelmobiledialer.signalling.SipProvider;

final class VoiceGainPreferenceListener implements SeekBar.OnSeekBarChangeListener {
    final CallFrameGUIActivity activity;

    VoiceGainPreferenceListener(CallFrameGUIActivity call_frame_guiactivity) {
        activity = call_frame_guiactivity;
    }

    @Override
    public final void onProgressChanged(SeekBar seekbar, int i, boolean flag) {
        SipProvider.activeCount = i;
        // commit writes synchronously on every progress event, so dragging the bar causes one
        // write per step.
        activity.prefs.edit().putInt("voice_gain_value", i).commit();
    }

    @Override
    public final void onStartTrackingTouch(SeekBar seekbar) {
    }

    @Override
    public final void onStopTrackingTouch(SeekBar seekbar) {
    }
}
