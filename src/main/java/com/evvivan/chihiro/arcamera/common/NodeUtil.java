/*
 * Gives a uniform scale that makes the larger of x and y equal 1, ignoring z: (4, 2, 9) yields
 * 0.25 on every axis.
 */
package com.evvivan.chihiro.arcamera.common;

import com.google.ar.sceneform.math.Vector3;

public class NodeUtil {
    public static Vector3 getLocalScaleToFitScreen(Vector3 inputScale) {
        final float MINIMUM_SCALE_SIZE = 1.0f;
        float maxScale = Math.max(inputScale.x, inputScale.y);
        float scale = MINIMUM_SCALE_SIZE / maxScale;
        return new Vector3(scale, scale, scale);
    }
}
