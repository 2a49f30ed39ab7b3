/*
 * Stand-in for the AR engine's view (Sceneform), which is not rebuilt here: a SceneView whose whole
 * area is a detected plane, drawn as a light overlay while the plane renderer is visible.
 */
package com.google.ar.sceneform;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.AttributeSet;

import com.google.ar.sceneform.rendering.PlaneRenderer;

public class ArSceneView extends SceneView {
    private final PlaneRenderer planeRenderer = new PlaneRenderer();

    public ArSceneView(Context context) {
        this(context, null);
    }

    public ArSceneView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PlaneRenderer getPlaneRenderer() {
        return planeRenderer;
    }

    @Override
    protected void drawBackground(Canvas canvas) {
        super.drawBackground(canvas);
        if (planeRenderer.isVisible()) {
            canvas.drawColor(Color.argb(64, 255, 255, 255));
        }
    }
}
