/*
 * Stand-in for the AR engine's transformation system (Sceneform UX), which is not rebuilt here: it
 * holds the selected node and feeds every touch to its drag and pinch recognizers. The selection
 * visualizer draws nothing, so it is not kept.
 */
package com.google.ar.sceneform.ux;

import android.util.DisplayMetrics;
import android.view.MotionEvent;

import com.google.ar.sceneform.HitTestResult;

public class TransformationSystem {
    private final DragGestureRecognizer dragRecognizer;
    private final PinchGestureRecognizer pinchRecognizer;
    private BaseTransformableNode selectedNode;

    public TransformationSystem(DisplayMetrics displayMetrics, FootprintSelectionVisualizer selectionVisualizer) {
        dragRecognizer = new DragGestureRecognizer(displayMetrics);
        pinchRecognizer = new PinchGestureRecognizer(displayMetrics);
    }

    public DragGestureRecognizer getDragRecognizer() {
        return dragRecognizer;
    }

    public PinchGestureRecognizer getPinchRecognizer() {
        return pinchRecognizer;
    }

    public BaseTransformableNode getSelectedNode() {
        return selectedNode;
    }

    /** Selects node, or clears the selection with null. */
    public boolean selectNode(BaseTransformableNode node) {
        selectedNode = node;
        return true;
    }

    public void onTouch(HitTestResult hitTestResult, MotionEvent motionEvent) {
        dragRecognizer.onTouch(hitTestResult, motionEvent);
        pinchRecognizer.onTouch(hitTestResult, motionEvent);
    }
}
