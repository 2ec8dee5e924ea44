// Stand-in for Fabric's kit base class (io.fabric.sdk.android).
package io.fabric.sdk.android;

/**
 * Empty, unlike Fabric's Kit with its abstract methods.
 */
public abstract class Kit {
}
