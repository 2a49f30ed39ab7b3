/*
 * Stand-in for the AR engine's gestures (Sceneform UX), which are not rebuilt here: a two-finger
 * pinch. The gap delta is the last change of the fingers' distance, in inches.
 */
package com.google.ar.sceneform.ux;

public class PinchGesture extends BaseGesture<PinchGesture> {
    private final float dotsPerInch;
    private float gap;
    private float gapDeltaInches;

    PinchGesture(float gap, float dotsPerInch) {
        this.gap = gap;
        this.dotsPerInch = dotsPerInch;
    }

    public float getGapDeltaInches() {
        return gapDeltaInches;
    }

    void updateGap(float newGap) {
        gapDeltaInches = (newGap - gap) / dotsPerInch;
        gap = newGap;
        dispatchUpdated();
    }

    @Override
    protected PinchGesture getSelf() {
        return this;
    }
}
