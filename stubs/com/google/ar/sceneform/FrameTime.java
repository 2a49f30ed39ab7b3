/*
 * Stand-in for the AR engine (Sceneform), which is not rebuilt here: one frame of the scene.
 */
package com.google.ar.sceneform;

public class FrameTime {
    FrameTime() {
    }
}
