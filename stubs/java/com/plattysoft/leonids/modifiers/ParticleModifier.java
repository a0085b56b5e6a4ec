// Stand-in for Leonids' ParticleModifier (not served): a change applied to particles over their life.
package com.plattysoft.leonids.modifiers;

/**
 * Changes a particle as it ages.
 */
public interface ParticleModifier {
}
