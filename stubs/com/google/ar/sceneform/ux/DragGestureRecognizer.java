/*
 * Stand-in for the AR engine's gestures (Sceneform UX), which are not rebuilt here: a drag starts
 * when one finger moves more than a tenth of an inch, and ends when it lifts or a second finger
 * comes down.
 */
package com.google.ar.sceneform.ux;

import android.util.DisplayMetrics;
import android.view.MotionEvent;

import com.google.ar.sceneform.HitTestResult;

public class DragGestureRecognizer extends BaseGestureRecognizer<DragGesture> {
    private static final float SLOP_INCHES = 0.1f;
    private float downX;
    private float downY;
    private boolean down;
    private DragGesture gesture;

    public DragGestureRecognizer(DisplayMetrics displayMetrics) {
        super(displayMetrics);
    }

    @Override
    public void onTouch(HitTestResult hitTestResult, MotionEvent motionEvent) {
        switch (motionEvent.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = motionEvent.getX();
                downY = motionEvent.getY();
                down = true;
                break;
            case MotionEvent.ACTION_MOVE:
                float x = motionEvent.getX();
                float y = motionEvent.getY();
                if (gesture == null && down && Math.hypot(x - downX, y - downY) > SLOP_INCHES * displayMetrics.xdpi) {
                    gesture = new DragGesture(downX, downY);
                    dispatchGestureStarted(gesture);
                }
                if (gesture != null) {
                    gesture.moveTo(x, y);
                }
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                down = false;
                if (gesture != null) {
                    gesture.dispatchFinished();
                    gesture = null;
                }
                break;
            default:
        }
    }
}
