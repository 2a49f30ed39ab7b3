/*
 * Stand-in for the AR engine's transformable node (Sceneform UX), which is not rebuilt here: a
 * node that pinches scale.
 */
package com.google.ar.sceneform.ux;

public class TransformableNode extends BaseTransformableNode {
    private final ScaleController scaleController;

    public TransformableNode(TransformationSystem transformationSystem) {
        super(transformationSystem);
        scaleController = new ScaleController(this, transformationSystem.getPinchRecognizer());
    }

    public ScaleController getScaleController() {
        return scaleController;
    }
}
