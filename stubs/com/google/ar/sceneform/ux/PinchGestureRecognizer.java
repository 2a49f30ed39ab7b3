/*
 * Stand-in for the AR engine's gestures (Sceneform UX), which are not rebuilt here: a pinch starts
 * when a second finger comes down, and ends when one of the two lifts.
 */
package com.google.ar.sceneform.ux;

import android.util.DisplayMetrics;
import android.view.MotionEvent;

import com.google.ar.sceneform.HitTestResult;

public class PinchGestureRecognizer extends BaseGestureRecognizer<PinchGesture> {
    private PinchGesture gesture;

    public PinchGestureRecognizer(DisplayMetrics displayMetrics) {
        super(displayMetrics);
    }

    @Override
    public void onTouch(HitTestResult hitTestResult, MotionEvent motionEvent) {
        switch (motionEvent.getActionMasked()) {
            case MotionEvent.ACTION_POINTER_DOWN:
                if (gesture == null && motionEvent.getPointerCount() == 2) {
                    gesture = new PinchGesture(gap(motionEvent), displayMetrics.xdpi);
                    // The pinch starts as soon as the second finger touches, with no threshold,
                    // unlike Sceneform, which waits until the fingers' gap has changed by more
                    // than a small slop.
                    dispatchGestureStarted(gesture);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (gesture != null && motionEvent.getPointerCount() >= 2) {
                    gesture.updateGap(gap(motionEvent));
                }
                break;
            case MotionEvent.ACTION_POINTER_UP:
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (gesture != null) {
                    gesture.dispatchFinished();
                    gesture = null;
                }
                break;
            default:
        }
    }

    private static float gap(MotionEvent motionEvent) {
        return (float) Math.hypot(motionEvent.getX(1) - motionEvent.getX(0), motionEvent.getY(1) - motionEvent.getY(0));
    }
}
