/*
 * Stand-in for the AR engine's gestures (Sceneform UX), which are not rebuilt here: a gesture that
 * one transformation controller follows until it ends.
 */
package com.google.ar.sceneform.ux;

public abstract class BaseGesture<T extends BaseGesture<T>> {
    private OnGestureEventListener<T> gestureEventListener;

    public interface OnGestureEventListener<T extends BaseGesture<T>> {
        void onUpdated(T gesture);

        void onFinished(T gesture);
    }

    /** The first listener to take the gesture keeps it. */
    public void setGestureEventListener(OnGestureEventListener<T> gestureEventListener) {
        if (this.gestureEventListener == null) {
            this.gestureEventListener = gestureEventListener;
        }
    }

    protected abstract T getSelf();

    void dispatchUpdated() {
        if (gestureEventListener != null) {
            gestureEventListener.onUpdated(getSelf());
        }
    }

    void dispatchFinished() {
        if (gestureEventListener != null) {
            gestureEventListener.onFinished(getSelf());
        }
    }
}
