package com.elvalio.itelmobiledialer.util;

import android.media.ToneGenerator;

public final class ToneHelper {

    private ToneGenerator toneGenerator;

    /**
     * Tones outside 0..11 are not started, but a generator is still created and released. The
     * volume is 60 on the 0..100 scale.
     */
    public final void playTone(int tone) {
        toneGenerator = new ToneGenerator(3, 60);
        if (tone >= 0 && tone < 12)
            toneGenerator.startTone(tone, 150);
        toneGenerator.release();
    }
}
