package com.elvalio.itelmobiledialer.util;

import android.media.AudioManager;
import android.media.ToneGenerator;

public final class ToneHelper {

    private ToneGenerator toneGenerator;

    /**
     * Tones outside 0..11 are not started, but a generator is still created; each generator is
     * released on the next call. The volume is 60 on the 0..100 scale.
     */
    public final void playTone(int tone) {
        if (toneGenerator != null)
            toneGenerator.release();
        toneGenerator = new ToneGenerator(AudioManager.STREAM_MUSIC, 60);
        if (tone >= 0 && tone < 12)
            toneGenerator.startTone(tone, 150);
    }
}
