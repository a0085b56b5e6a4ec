// Stand-in for Fabric's Kit base class (not served).
package io.fabric.sdk.android;

/**
 * A component that Fabric.with starts.
 */
public abstract class Kit {
}
