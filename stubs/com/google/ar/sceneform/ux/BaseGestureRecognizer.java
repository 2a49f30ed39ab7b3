/*
 * Stand-in for the AR engine's gestures (Sceneform UX), which are not rebuilt here: turns touches
 * into gestures and tells its listeners when one starts.
 */
package com.google.ar.sceneform.ux;

import android.util.DisplayMetrics;
import android.view.MotionEvent;

import com.google.ar.sceneform.HitTestResult;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseGestureRecognizer<T extends BaseGesture<T>> {
    protected final DisplayMetrics displayMetrics;
    private final List<OnGestureStartedListener<T>> gestureStartedListeners = new ArrayList<>();

    public interface OnGestureStartedListener<T extends BaseGesture<T>> {
        void onGestureStarted(T gesture);
    }

    protected BaseGestureRecognizer(DisplayMetrics displayMetrics) {
        this.displayMetrics = displayMetrics;
    }

    public void addOnGestureStartedListener(OnGestureStartedListener<T> listener) {
        gestureStartedListeners.add(listener);
    }

    protected void dispatchGestureStarted(T gesture) {
        for (OnGestureStartedListener<T> listener : new ArrayList<>(gestureStartedListeners)) {
            listener.onGestureStarted(gesture);
        }
    }

    public abstract void onTouch(HitTestResult hitTestResult, MotionEvent motionEvent);
}
