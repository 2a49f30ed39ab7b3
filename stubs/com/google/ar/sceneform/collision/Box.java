/*
 * Stand-in for the AR engine (Sceneform), which is not rebuilt here: an axis-aligned box.
 */
package com.google.ar.sceneform.collision;

import com.google.ar.sceneform.math.Vector3;

public class Box extends CollisionShape {
    private final Vector3 size;

    public Box(Vector3 size) {
        this.size = size;
    }

    public Vector3 getSize() {
        return new Vector3(size);
    }
}
