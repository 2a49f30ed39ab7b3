/*
 * A TransformableNode with a fixed orbit radius that builds its own DragRotationController, which
 * reads getRadius each time it positions the camera.
 */
package com.evvivan.chihiro.arcamera.ui;

import com.google.ar.sceneform.ux.TransformableNode;
import com.google.ar.sceneform.ux.TransformationSystem;

public class DragTransformableNode extends TransformableNode {
    private final DragRotationController dragRotationController;
    private final float radius;

    DragTransformableNode(float radius, TransformationSystem transformationSystem) {
        super(transformationSystem);
        // The controller is built before radius is assigned; it only reads radius later, on
        // activation and during drags.
        dragRotationController = new DragRotationController(this, transformationSystem.getDragRecognizer());
        this.radius = radius;
    }

    public float getRadius() {
        return radius;
    }
}
