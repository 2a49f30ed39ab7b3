/*
 * Stand-in for the AR device's tracking (ARCore), which is not rebuilt here: where a tap met a
 * detected plane.
 */
package com.google.ar.core;

public class HitResult {
    private final float x;
    private final float y;
    private final float z;

    public HitResult(float x, float y, float z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public Anchor createAnchor() {
        return new Anchor(x, y, z);
    }
}
