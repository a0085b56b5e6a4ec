package com.elvalio.itelmobiledialer.video;

import android.widget.SeekBar;

import com.elvalio.itelmobiledialer.signalling.SipProvider;

final class VoiceGainListener
    implements android.widget.SeekBar.OnSeekBarChangeListener
{
    final VideoCallFrameActivity activity;

    VoiceGainListener(VideoCallFrameActivity videocallframeactivity)
    {
        activity = videocallframeactivity;
    }

    @Override
    public final void onProgressChanged(SeekBar seekbar, int i, boolean flag)
    {
        // Every slider movement updates the shared static gain immediately.
        SipProvider.activeCount = i;
        // Also saved with a blocking commit, so each drag step writes preferences on this thread.
        activity.preferences.edit().putInt("voice_gain_value", i).commit();
    }

    @Override
    public final void onStartTrackingTouch(SeekBar seekbar)
    {
    }

    @Override
    public final void onStopTrackingTouch(SeekBar seekbar)
    {
    }
}
