/*
 * Stand-in for the AR engine's renderer (Sceneform), which is not rebuilt here: an Android view that
 * holds a Scene. While resumed it runs a frame every 16 ms (times the frame rate factor) that updates
 * the scene, redraws the view and draws it into every mirrored surface. It draws plainly: a
 * background and, for each node with a renderable, the footprint of its box seen from above, the
 * view spanning two metres across its shorter side.
 */
package com.google.ar.sceneform;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;

import com.google.ar.core.exceptions.CameraNotAvailableException;
import com.google.ar.sceneform.math.Vector3;
import com.google.ar.sceneform.rendering.Renderer;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class SceneView extends View {
    private static final long FRAME_MILLIS = 16;

    private final Scene scene = new Scene(this);
    private final Renderer renderer = new Renderer();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<Mirror> mirrors = new CopyOnWriteArrayList<>();
    private final Paint nodePaint = new Paint();
    private FrameRate frameRate = FrameRate.FULL;
    private boolean resumed;

    public enum FrameRate {
        FULL(1),
        HALF(2),
        THIRD(3);

        private final int factor;

        FrameRate(int factor) {
            this.factor = factor;
        }
    }

    private final Runnable frame = new Runnable() {
        @Override
        public void run() {
            scene.dispatchUpdate(new FrameTime());
            invalidate();
            for (Mirror mirror : mirrors) {
                mirror.draw();
            }
            handler.postDelayed(this, FRAME_MILLIS * frameRate.factor);
        }
    };

    public SceneView(Context context) {
        this(context, null);
    }

    public SceneView(Context context, AttributeSet attrs) {
        super(context, attrs);
        nodePaint.setColor(Color.rgb(255, 152, 0));
    }

    public Scene getScene() {
        return scene;
    }

    public Renderer getRenderer() {
        return renderer;
    }

    public void setFrameRateFactor(FrameRate frameRate) {
        this.frameRate = frameRate;
    }

    public void resume() throws CameraNotAvailableException {
        if (!resumed) {
            resumed = true;
            handler.post(frame);
        }
    }

    public void pause() {
        resumed = false;
        handler.removeCallbacks(frame);
    }

    public void destroy() {
        pause();
        mirrors.clear();
    }

    /**
     * From the next frame on, the view is also drawn into surface, in the rectangle of the given
     * size whose lower left corner is (left, bottom).
     */
    public void startMirroringToSurface(Surface surface, int left, int bottom, int width, int height) {
        mirrors.add(new Mirror(surface, left, bottom, width, height));
    }

    public void stopMirroringToSurface(Surface surface) {
        for (Mirror mirror : mirrors) {
            if (mirror.surface == surface) {
                mirrors.remove(mirror);
            }
        }
    }

    float pixelsPerMeter() {
        return Math.max(1, Math.min(getWidth(), getHeight())) / 2f;
    }

    /** The point on the plane y = 0 under the screen point (x, y). */
    Vector3 screenToPlane(float x, float y) {
        float ppm = pixelsPerMeter();
        return new Vector3((x - getWidth() / 2f) / ppm, 0, (y - getHeight() / 2f) / ppm);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        scene.dispatchTouchEvent(event);
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        drawScene(canvas);
    }

    protected void drawBackground(Canvas canvas) {
        canvas.drawColor(Color.rgb(38, 50, 56));
    }

    private void drawScene(Canvas canvas) {
        drawBackground(canvas);
        float ppm = pixelsPerMeter();
        for (Node node : scene.allNodes()) {
            Vector3 size = node.getWorldSize();
            if (size == null) {
                continue;
            }
            Vector3 position = node.getWorldPosition();
            float x = getWidth() / 2f + position.x * ppm;
            float y = getHeight() / 2f + (position.z - position.y) * ppm;
            canvas.drawRect(x - size.x * ppm / 2, y - size.z * ppm / 2, x + size.x * ppm / 2,
                    y + size.z * ppm / 2, nodePaint);
        }
    }

    private class Mirror {
        private final Surface surface;
        private final int left;
        private final int bottom;
        private final int width;
        private final int height;

        Mirror(Surface surface, int left, int bottom, int width, int height) {
            this.surface = surface;
            this.left = left;
            this.bottom = bottom;
            this.width = width;
            this.height = height;
        }

        /** A surface that its owner has released meanwhile drops the frame. */
        void draw() {
            if (!surface.isValid() || getWidth() == 0 || getHeight() == 0) {
                return;
            }
            try {
                Canvas canvas = surface.lockHardwareCanvas();
                canvas.save();
                canvas.translate(left, canvas.getHeight() - bottom - height);
                canvas.scale(width / (float) getWidth(), height / (float) getHeight());
                drawScene(canvas);
                canvas.restore();
                surface.unlockCanvasAndPost(canvas);
            } catch (IllegalArgumentException | IllegalStateException e) {
                mirrors.remove(this);
            }
        }
    }
}
