/*
 * Stand-in for the AR engine's fragment (Sceneform UX), which is not rebuilt here: its view is an
 * ArSceneView whose whole area is a detected plane. Every touch goes to its transformation system;
 * a tap (down, then up within the touch slop) away from placed nodes is a tap on the plane at that
 * point.
 */
package com.google.ar.sceneform.ux;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.google.ar.core.HitResult;
import com.google.ar.core.Plane;
import com.google.ar.sceneform.ArSceneView;
import com.google.ar.sceneform.FrameTime;
import com.google.ar.sceneform.HitTestResult;
import com.google.ar.sceneform.Scene;
import com.google.ar.sceneform.math.Vector3;

public class ArFragment extends Fragment {
    private ArSceneView arSceneView;
    private TransformationSystem transformationSystem;
    private OnTapArPlaneListener onTapArPlaneListener;
    private boolean tapStarted;
    private float downX;
    private float downY;

    public interface OnTapArPlaneListener {
        void onTapPlane(HitResult hitResult, Plane plane, MotionEvent motionEvent);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        arSceneView = new ArSceneView(requireContext());
        transformationSystem = new TransformationSystem(getResources().getDisplayMetrics(), new FootprintSelectionVisualizer());
        Scene scene = arSceneView.getScene();
        scene.addOnPeekTouchListener(transformationSystem::onTouch);
        scene.setOnTouchListener(this::onSceneTouch);
        return arSceneView;
    }

    public ArSceneView getArSceneView() {
        return arSceneView;
    }

    public TransformationSystem getTransformationSystem() {
        return transformationSystem;
    }

    public void setOnTapArPlaneListener(OnTapArPlaneListener onTapArPlaneListener) {
        this.onTapArPlaneListener = onTapArPlaneListener;
    }

    /** The whole view is one plane already, so a frame has no plane discovery to update. */
    public void onUpdate(FrameTime frameTime) {
    }

    private boolean onSceneTouch(HitTestResult hitTestResult, MotionEvent motionEvent) {
        switch (motionEvent.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                tapStarted = true;
                downX = motionEvent.getX();
                downY = motionEvent.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                int slop = ViewConfiguration.get(requireContext()).getScaledTouchSlop();
                if (Math.hypot(motionEvent.getX() - downX, motionEvent.getY() - downY) > slop) {
                    tapStarted = false;
                }
                break;
            case MotionEvent.ACTION_UP:
                if (tapStarted && onTapArPlaneListener != null) {
                    Vector3 point = hitTestResult.getPoint();
                    onTapArPlaneListener.onTapPlane(new HitResult(point.x, point.y, point.z), new Plane(), motionEvent);
                }
                tapStarted = false;
                break;
            default:
                tapStarted = false;
        }
        return true;
    }
}
