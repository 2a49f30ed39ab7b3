/*
 * Stand-in for the AR engine (Sceneform), which is not rebuilt here: the root of a SceneView's node
 * tree. It hands each frame to its update listeners, and each touch first to its peek listeners,
 * then to the node under the touch or, where no node is hit, to its own touch listener.
 */
package com.google.ar.sceneform;

import android.view.MotionEvent;

import com.google.ar.sceneform.math.Vector3;

import java.util.ArrayList;
import java.util.List;

public class Scene extends NodeParent {
    private final SceneView view;
    private final Camera camera;
    private final List<OnUpdateListener> onUpdateListeners = new ArrayList<>();
    private final List<OnPeekTouchListener> onPeekTouchListeners = new ArrayList<>();
    private OnTouchListener onTouchListener;
    private Node touchTarget;

    public interface OnUpdateListener {
        void onUpdate(FrameTime frameTime);
    }

    public interface OnPeekTouchListener {
        void onPeekTouch(HitTestResult hitTestResult, MotionEvent motionEvent);
    }

    public interface OnTouchListener {
        boolean onSceneTouch(HitTestResult hitTestResult, MotionEvent motionEvent);
    }

    Scene(SceneView view) {
        this.view = view;
        camera = new Camera(this);
    }

    @Override
    public Scene getScene() {
        return this;
    }

    public Camera getCamera() {
        return camera;
    }

    public void addOnUpdateListener(OnUpdateListener onUpdateListener) {
        onUpdateListeners.add(onUpdateListener);
    }

    public void addOnPeekTouchListener(OnPeekTouchListener onPeekTouchListener) {
        onPeekTouchListeners.add(onPeekTouchListener);
    }

    public void removeOnPeekTouchListener(OnPeekTouchListener onPeekTouchListener) {
        onPeekTouchListeners.remove(onPeekTouchListener);
    }

    public void setOnTouchListener(OnTouchListener onTouchListener) {
        this.onTouchListener = onTouchListener;
    }

    void dispatchUpdate(FrameTime frameTime) {
        for (OnUpdateListener listener : new ArrayList<>(onUpdateListeners)) {
            listener.onUpdate(frameTime);
        }
    }

    /** The topmost node with a renderable whose footprint on the plane holds the touched point. */
    public HitTestResult hitTest(MotionEvent motionEvent) {
        Vector3 point = view.screenToPlane(motionEvent.getX(), motionEvent.getY());
        List<Node> nodes = allNodes();
        for (int i = nodes.size() - 1; i >= 0; i--) {
            Node node = nodes.get(i);
            Vector3 size = node.getWorldSize();
            if (size == null) {
                continue;
            }
            Vector3 position = node.getWorldPosition();
            if (Math.abs(point.x - position.x) <= size.x / 2 && Math.abs(point.z - position.z) <= size.z / 2) {
                return new HitTestResult(node, point);
            }
        }
        return new HitTestResult(null, point);
    }

    void dispatchTouchEvent(MotionEvent motionEvent) {
        HitTestResult hitTestResult = hitTest(motionEvent);
        for (OnPeekTouchListener listener : new ArrayList<>(onPeekTouchListeners)) {
            listener.onPeekTouch(hitTestResult, motionEvent);
        }
        int action = motionEvent.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            touchTarget = hitTestResult.getNode();
        }
        if (touchTarget != null) {
            touchTarget.dispatchTouchEvent(hitTestResult, motionEvent);
        } else if (onTouchListener != null) {
            onTouchListener.onSceneTouch(hitTestResult, motionEvent);
        }
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            touchTarget = null;
        }
    }

    /** Every node below the scene, parents before their children. */
    List<Node> allNodes() {
        List<Node> nodes = new ArrayList<>();
        collect(this, nodes);
        return nodes;
    }

    private static void collect(NodeParent parent, List<Node> nodes) {
        for (Node child : parent.getChildren()) {
            nodes.add(child);
            collect(child, nodes);
        }
    }
}
