/*
 * Seek bar listener that applies each progress change as the voice gain, storing it in
 * SipProvider.activeCount and persisting it under voice_gain_value.
 */
package com.elvalio.itelmobiledialer.video;

import android.widget.SeekBar;

import com.elvalio.itelmobiledialer.signalling.SipProvider;

final class VoiceGainListener
    implements android.widget.SeekBar.OnSeekBarChangeListener
{
    final VideoCallFrameActivity activity;

    VoiceGainListener(VideoCallFrameActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
    {
        SipProvider.activeCount = progress;
        // commit() writes synchronously, once for every step of a drag.
        activity.preferences.edit().putInt("voice_gain_value", progress).commit();
    }

    @Override
    public final void onStartTrackingTouch(SeekBar seekBar)
    {
    }

    @Override
    public final void onStopTrackingTouch(SeekBar seekBar)
    {
    }
}
