/*
 * Stand-in for the AR engine's transformable node (Sceneform UX), which is not rebuilt here: a node
 * that its transformation system can select, and whose controllers hear when it joins a scene.
 * onTap selects it.
 */
package com.google.ar.sceneform.ux;

import android.view.MotionEvent;

import com.google.ar.sceneform.HitTestResult;
import com.google.ar.sceneform.Node;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseTransformableNode extends Node {
    private final TransformationSystem transformationSystem;
    private final List<BaseTransformationController<?>> controllers = new ArrayList<>();

    public BaseTransformableNode(TransformationSystem transformationSystem) {
        this.transformationSystem = transformationSystem;
    }

    void addTransformationController(BaseTransformationController<?> controller) {
        controllers.add(controller);
    }

    public boolean select() {
        return transformationSystem.selectNode(this);
    }

    public boolean isSelected() {
        return transformationSystem.getSelectedNode() == this;
    }

    public void onTap(HitTestResult hitTestResult, MotionEvent motionEvent) {
        select();
    }

    @Override
    protected void onActivate() {
        for (BaseTransformationController<?> controller : controllers) {
            controller.onActivated(this);
        }
    }
}
