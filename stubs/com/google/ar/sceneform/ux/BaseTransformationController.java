/*
 * Stand-in for the AR engine's node controllers (Sceneform UX), which are not rebuilt here: takes
 * the gestures of its recognizer that it can start on its node while the node is in a scene, and
 * hears when its node joins a scene.
 */
package com.google.ar.sceneform.ux;

import com.google.ar.sceneform.Node;

public abstract class BaseTransformationController<T extends BaseGesture<T>>
        implements BaseGestureRecognizer.OnGestureStartedListener<T>, BaseGesture.OnGestureEventListener<T> {
    private final BaseTransformableNode transformableNode;

    public BaseTransformationController(BaseTransformableNode transformableNode, BaseGestureRecognizer<T> gestureRecognizer) {
        this.transformableNode = transformableNode;
        gestureRecognizer.addOnGestureStartedListener(this);
        transformableNode.addTransformationController(this);
    }

    public BaseTransformableNode getTransformableNode() {
        return transformableNode;
    }

    public void onActivated(Node node) {
    }

    @Override
    public void onGestureStarted(T gesture) {
        if (transformableNode.getScene() != null && canStartTransformation(gesture)) {
            gesture.setGestureEventListener(this);
        }
    }

    @Override
    public void onUpdated(T gesture) {
        onContinueTransformation(gesture);
    }

    @Override
    public void onFinished(T gesture) {
        onEndTransformation(gesture);
    }

    protected abstract boolean canStartTransformation(T gesture);

    protected abstract void onContinueTransformation(T gesture);

    protected abstract void onEndTransformation(T gesture);
}
