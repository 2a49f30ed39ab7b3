/*
 * Stand-in for the AR device's tracking (ARCore), which is not rebuilt here: a fixed point in the
 * world.
 */
package com.google.ar.core;

public class Anchor {
    private final float[] translation;

    Anchor(float x, float y, float z) {
        translation = new float[]{x, y, z};
    }

    public float[] getTranslation() {
        return translation.clone();
    }
}
