// Stand-in for Leonids' ScaleModifier (not served): keeps the scaling it describes; nothing draws it.
package com.plattysoft.leonids.modifiers;

/**
 * Scales a particle from one size factor to another between two moments of its life.
 */
public class ScaleModifier implements ParticleModifier {
    private final float initialValue;
    private final float finalValue;
    private final long startMillis;
    private final long endMillis;

    public ScaleModifier(float initialValue, float finalValue, long startMillis, long endMillis) {
        this.initialValue = initialValue;
        this.finalValue = finalValue;
        this.startMillis = startMillis;
        this.endMillis = endMillis;
    }
}
