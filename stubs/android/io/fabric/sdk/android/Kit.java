/*
 * Stand-in for the Fabric SDK (io.fabric.sdk.android), which is not served. Written from the
 * callers in this project.
 */
package io.fabric.sdk.android;

/**
 * A part started through {@link Fabric#with}.
 */
public abstract class Kit {
}
