/*
 * Tests, on a freshly started MainActivity, how models are placed by tapping the AR scene. A tap
 * on the plane adds an anchor as a scene child, holding a TransformableNode. The tests then pinch
 * to scale the selected node, lift it with the height seekbar, select, delete, and toggle the
 * control panel. place counts the scene's children before the tap, so it can find the new anchor
 * by its index.
 */
package com.evvivan.chihiro.arcamera.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ImageButton;
import android.widget.SeekBar;

import com.evvivan.chihiro.arcamera.R;
import com.google.ar.sceneform.ArSceneView;
import com.google.ar.sceneform.Node;
import com.google.ar.sceneform.ux.ArFragment;
import com.google.ar.sceneform.ux.TransformableNode;
import com.google.ar.sceneform.ux.TransformationSystem;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ArSceneTest {
    private MainActivity activity;
    private ArSceneView arView;
    /**
     * Taken from the ArFragment so a test can clear the selection directly.
     */
    private TransformationSystem transformationSystem;

    @Before
    public void start() {
        activity = AppTestSupport.startMain();
        arView = activity.getArSceneView();
        transformationSystem = ((ArFragment) activity.getSupportFragmentManager()
                .findFragmentById(R.id.ux_fragment)).getTransformationSystem();
    }

    /** Taps the plane at (x, y) and gives the model placed there. */
    private TransformableNode place(float x, float y) {
        // The new anchor is expected at index anchors. The test waits until it exists and has its
        // model child.
        int anchors = arView.getScene().getChildren().size();
        AppTestSupport.tap(arView, x, y);
        AppTestSupport.waitFor(() -> arView.getScene().getChildren().size() == anchors + 1
                && !arView.getScene().getChildren().get(anchors).getChildren().isEmpty());
        return (TransformableNode) arView.getScene().getChildren().get(anchors).getChildren().get(0);
    }

    private void touchSeekbarAt(float fraction) {
        SeekBar seekBar = activity.findViewById(R.id.height_seekbar);
        // Maps the fraction onto the track between the paddings. For example, width 200 with 10 px
        // padding on each side and fraction 0.5 gives x = 10 + 0.5 × 180 = 100.
        float x = seekBar.getPaddingLeft() + fraction * (seekBar.getWidth() - seekBar.getPaddingLeft() - seekBar.getPaddingRight());
        AppTestSupport.tap(seekBar, x, seekBar.getHeight() / 2f);
    }

    @Test
    public void planeTapPlacesSelectedModelAtEachPointWithinPinchLimits() {
        TransformableNode first = place(100, 150);
        // A new model starts at scale 0.3 and is selected.
        assertEquals(0.3f, first.getLocalScale().x, 1e-6);
        assertTrue(first.isSelected());

        TransformableNode second = place(200, 300);
        assertTrue(second.isSelected());
        // The lower-right tap places the second model at larger x and z.
        assertTrue(second.getWorldPosition().x > first.getWorldPosition().x);
        assertTrue(second.getWorldPosition().z > first.getWorldPosition().z);

        // The spread acts on the selected second model, and its scale stops at 2.0.
        AppTestSupport.pinch(arView, 50, 400, 20, 2000);
        assertEquals(2.0f, second.getLocalScale().x, 1e-6);
        // Eight closing pinches shrink it to the 0.005 floor. The unselected first model keeps
        // 0.3.
        for (int i = 0; i < 8; i++) {
            AppTestSupport.pinch(arView, 160, 400, 300, 1);
        }
        assertEquals(0.005f, second.getLocalScale().x, 1e-6);
        assertEquals(0.3f, first.getLocalScale().x, 1e-6);
    }

    @Test
    public void seekbarLiftsSelectedModelAndTouchesPutItBackOrSelectIt() {
        TransformableNode first = place(100, 150);
        TransformableNode second = place(200, 300);
        SeekBar seekBar = activity.findViewById(R.id.height_seekbar);

        // The middle of the seekbar gives progress 50, which lifts only the selected model to
        // local y 1.0.
        touchSeekbarAt(0.5f);
        assertEquals(50, seekBar.getProgress());
        assertEquals(1.0f, second.getLocalPosition().y, 1e-6);
        assertEquals(0f, first.getLocalPosition().y, 1e-6);

        // A touch on the lifted model puts it back on the plane, and does not place another one.
        AppTestSupport.tap(arView, 200, 300);
        assertEquals(0f, second.getLocalPosition().y, 1e-6);
        assertEquals(2, arView.getScene().getChildren().size());

        // The tap selects the first model, resets the seekbar to 0, and adds no anchor.
        AppTestSupport.tap(arView, 100, 150);
        assertTrue(first.isSelected());
        assertEquals(0, seekBar.getProgress());
        assertEquals(2, arView.getScene().getChildren().size());
    }

    @Test
    public void deleteDetachesOnlyTheSelectedModel() {
        TransformableNode first = place(100, 150);
        TransformableNode second = place(200, 300);
        // Selects the first model, so that delete acts on it.
        AppTestSupport.tap(arView, 100, 150);

        // Only the selected model is detached. The second stays in the scene.
        activity.findViewById(R.id.delete_node).performClick();
        assertNull(first.getParent());
        assertTrue(second.getScene() != null);

        // With nothing selected, delete leaves the second model under its anchor at index 1.
        transformationSystem.selectNode(null);
        activity.findViewById(R.id.delete_node).performClick();
        Node secondAnchor = arView.getScene().getChildren().get(1);
        assertSame(secondAnchor, second.getParent());
    }

    @Test
    public void panelButtonHidesAndShowsTheControlPanel() {
        ImageButton showPanel = activity.findViewById(R.id.show_panel);
        View controlPanel = activity.findViewById(R.id.control_panel);

        // Each click flips the panel's visibility and the arrow drawable, identified by the
        // resource it was created from.
        showPanel.performClick();
        assertEquals(View.GONE, controlPanel.getVisibility());
        assertEquals(R.drawable.ic_keyboard_arrow_up_white_24dp, shadowOf(showPanel.getDrawable()).getCreatedFromResId());
        showPanel.performClick();
        assertEquals(View.VISIBLE, controlPanel.getVisibility());
        assertEquals(R.drawable.ic_keyboard_arrow_down_white_24dp, shadowOf(showPanel.getDrawable()).getCreatedFromResId());
    }
}
