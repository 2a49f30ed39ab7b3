/*
 * Stand-in for the AR engine's gestures (Sceneform UX), which are not rebuilt here: a one-finger
 * drag. The delta is the last move on the screen, in pixels.
 */
package com.google.ar.sceneform.ux;

import com.google.ar.sceneform.math.Vector3;

public class DragGesture extends BaseGesture<DragGesture> {
    private Vector3 position;
    private Vector3 delta = new Vector3();

    DragGesture(float x, float y) {
        position = new Vector3(x, y, 0);
    }

    public Vector3 getDelta() {
        return new Vector3(delta);
    }

    void moveTo(float x, float y) {
        delta = new Vector3(x - position.x, y - position.y, 0);
        position = new Vector3(x, y, 0);
        dispatchUpdated();
    }

    @Override
    protected DragGesture getSelf() {
        return this;
    }
}
