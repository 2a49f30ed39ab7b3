/*
 * Stand-in for the AR engine (Sceneform), which is not rebuilt here: the shape that touches hit.
 */
package com.google.ar.sceneform.collision;

public abstract class CollisionShape {
}
