// Stand-in for Leonids' AlphaModifier (not served): keeps the fade it describes; nothing draws it.
package com.plattysoft.leonids.modifiers;

/**
 * Fades a particle's alpha from one value to another between two moments of its life.
 */
public class AlphaModifier implements ParticleModifier {
    private final int initialValue;
    private final int finalValue;
    private final long startMillis;
    private final long endMillis;

    public AlphaModifier(int initialValue, int finalValue, long startMillis, long endMillis) {
        this.initialValue = initialValue;
        this.finalValue = finalValue;
        this.startMillis = startMillis;
        this.endMillis = endMillis;
    }
}
