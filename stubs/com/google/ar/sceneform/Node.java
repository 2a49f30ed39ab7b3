/*
 * Stand-in for the AR engine (Sceneform), which is not rebuilt here: a node of the scene tree with
 * a local position, rotation and scale, a renderable, and touch and tap listeners. A touch goes to
 * the touch listener first; only what reaches onTouchEvent makes a tap (down, then up on this
 * node), which calls the tap listener.
 */
package com.google.ar.sceneform;

import android.view.MotionEvent;

import com.google.ar.sceneform.collision.Box;
import com.google.ar.sceneform.collision.CollisionShape;
import com.google.ar.sceneform.math.Quaternion;
import com.google.ar.sceneform.math.Vector3;
import com.google.ar.sceneform.rendering.ModelRenderable;

public class Node extends NodeParent {
    NodeParent parent;
    private Vector3 localPosition = new Vector3();
    private Quaternion localRotation = new Quaternion();
    private Vector3 localScale = new Vector3(1, 1, 1);
    private ModelRenderable renderable;
    private OnTouchListener onTouchListener;
    private OnTapListener onTapListener;
    private boolean tapStarted;

    public interface OnTouchListener {
        boolean onTouch(HitTestResult hitTestResult, MotionEvent motionEvent);
    }

    public interface OnTapListener {
        void onTap(HitTestResult hitTestResult, MotionEvent motionEvent);
    }

    public void setParent(NodeParent parent) {
        if (parent != null) {
            parent.addChild(this);
        } else if (this.parent != null) {
            this.parent.removeChild(this);
        }
    }

    public Node getParent() {
        return parent instanceof Node ? (Node) parent : null;
    }

    @Override
    public Scene getScene() {
        return parent == null ? null : parent.getScene();
    }

    public Vector3 getLocalPosition() {
        return new Vector3(localPosition);
    }

    public void setLocalPosition(Vector3 position) {
        localPosition = new Vector3(position);
    }

    public void setLocalRotation(Quaternion rotation) {
        localRotation = rotation;
    }

    public Vector3 getLocalScale() {
        return new Vector3(localScale);
    }

    public void setLocalScale(Vector3 scale) {
        localScale = new Vector3(scale);
    }

    public Vector3 getWorldPosition() {
        Node parentNode = getParent();
        if (parentNode == null) {
            return getLocalPosition();
        }
        Vector3 scale = parentNode.getWorldScale();
        Vector3 scaled = new Vector3(localPosition.x * scale.x, localPosition.y * scale.y, localPosition.z * scale.z);
        return Vector3.add(parentNode.getWorldPosition(),
                Quaternion.rotateVector(parentNode.getWorldRotation(), scaled));
    }

    public Quaternion getWorldRotation() {
        Node parentNode = getParent();
        return parentNode == null ? localRotation : Quaternion.multiply(parentNode.getWorldRotation(), localRotation);
    }

    public Vector3 getWorldScale() {
        Node parentNode = getParent();
        if (parentNode == null) {
            return getLocalScale();
        }
        Vector3 scale = parentNode.getWorldScale();
        return new Vector3(localScale.x * scale.x, localScale.y * scale.y, localScale.z * scale.z);
    }

    public void setRenderable(ModelRenderable renderable) {
        this.renderable = renderable;
    }

    /** The renderable's box, or null without a renderable. */
    public CollisionShape getCollisionShape() {
        return renderable == null ? null : renderable.getCollisionShape();
    }

    /** The size of the collision box in the world, or null without a renderable. */
    Vector3 getWorldSize() {
        Box box = (Box) getCollisionShape();
        if (box == null) {
            return null;
        }
        Vector3 size = box.getSize();
        Vector3 scale = getWorldScale();
        return new Vector3(size.x * scale.x, size.y * scale.y, size.z * scale.z);
    }

    public void setOnTouchListener(OnTouchListener onTouchListener) {
        this.onTouchListener = onTouchListener;
    }

    public void setOnTapListener(OnTapListener onTapListener) {
        this.onTapListener = onTapListener;
    }

    boolean dispatchTouchEvent(HitTestResult hitTestResult, MotionEvent motionEvent) {
        if (onTouchListener != null) {
            // In this stub, the touch listener's result is returned as it is, so a listener that
            // returns false still keeps the event from onTouchEvent and from tap detection. In
            // Sceneform, by contrast, onTouchEvent runs whenever the listener returns false.
            return onTouchListener.onTouch(hitTestResult, motionEvent);
        }
        return onTouchEvent(hitTestResult, motionEvent);
    }

    public boolean onTouchEvent(HitTestResult hitTestResult, MotionEvent motionEvent) {
        switch (motionEvent.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                tapStarted = true;
                break;
            case MotionEvent.ACTION_UP:
                boolean tapped = tapStarted && hitTestResult.getNode() == this;
                tapStarted = false;
                if (tapped && onTapListener != null) {
                    onTapListener.onTap(hitTestResult, motionEvent);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                break;
            default:
                tapStarted = false;
        }
        return onTapListener != null;
    }

    /** Called when this node, or a node above it, joins a scene. */
    protected void onActivate() {
    }

    void dispatchActivate() {
        onActivate();
        for (Node child : getChildren()) {
            child.dispatchActivate();
        }
    }
}
