/*
 * Stand-in for the AR engine's node controllers (Sceneform UX), which are not rebuilt here: a pinch
 * on the selected node scales it evenly, by the change of the fingers' gap in inches times the
 * sensitivity, kept between the minimum and maximum scale.
 */
package com.google.ar.sceneform.ux;

import com.google.ar.sceneform.math.Vector3;

public class ScaleController extends BaseTransformationController<PinchGesture> {
    private float minScale = 0.75f;
    private float maxScale = 1.75f;
    private float sensitivity = 0.75f;

    public ScaleController(BaseTransformableNode transformableNode, PinchGestureRecognizer gestureRecognizer) {
        super(transformableNode, gestureRecognizer);
    }

    public void setMinScale(float minScale) {
        this.minScale = minScale;
    }

    public void setMaxScale(float maxScale) {
        this.maxScale = maxScale;
    }

    public void setSensitivity(float sensitivity) {
        this.sensitivity = sensitivity;
    }

    @Override
    protected boolean canStartTransformation(PinchGesture gesture) {
        return getTransformableNode().isSelected();
    }

    @Override
    protected void onContinueTransformation(PinchGesture gesture) {
        float scale = getTransformableNode().getLocalScale().x + gesture.getGapDeltaInches() * sensitivity;
        scale = Math.max(minScale, Math.min(maxScale, scale));
        getTransformableNode().setLocalScale(new Vector3(scale, scale, scale));
    }

    @Override
    protected void onEndTransformation(PinchGesture gesture) {
    }
}
