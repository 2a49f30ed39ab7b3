/*
 * Robolectric tests of the model panel opened from the current-model thumbnail. They cover the
 * sample cat.glb copied on first start, stepping left and right through models, orbiting the
 * preview camera by dragging, searching names, deleting files and a model that fails to build.
 * Models are told apart by the collision-box width that shownSize reads from a scene view's first
 * child, since each written model has its own size. The click helper waits for the progress bar to
 * hide and then settles, so each assertion sees the result of the load its click started.
 */
package com.evvivan.chihiro.arcamera.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.SearchView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.evvivan.chihiro.arcamera.R;
import com.evvivan.chihiro.arcamera.usecase.CopyFile;
import com.google.ar.sceneform.SceneView;
import com.google.ar.sceneform.collision.Box;
import com.google.ar.sceneform.math.Vector3;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class ModelPanelTest {
    /** cat.glb is 0.2 on a side; these three are 1, 2 and 4. */
    private static MainActivity startWithThreeModels() throws IOException {
        AppTestSupport.writeModel(new File(AppTestSupport.modelsDir(), "small.glb"), 1);
        AppTestSupport.writeModel(new File(AppTestSupport.modelsDir(), "middle.glb"), 2);
        AppTestSupport.writeModel(new File(AppTestSupport.modelsDir(), "large.glb"), 4);
        // The sample is still copied on this start, so four models exist: Set.of(0.2f, 1f, 2f, 4f)
        // and the adapter count of 4 below rely on it.
        return AppTestSupport.startMain();
    }

    /** The box size of the model that the scene view shows, or 0 when it shows none. */
    private static float shownSize(MainActivity activity, int sceneViewId) {
        SceneView sceneView = activity.findViewById(sceneViewId);
        if (sceneView.getScene().getChildren().isEmpty()) {
            return 0;
        }
        // Only the first child is read, and its shape is taken to be a Box. The x size alone
        // identifies the model, because the test models are the same on every side.
        return ((Box) sceneView.getScene().getChildren().get(0).getCollisionShape()).getSize().x;
    }

    private static void click(MainActivity activity, int id) {
        activity.findViewById(id).performClick();
        // The progress bar shows while a model loads, so waiting for it to hide and then settling
        // puts the new model in place before the caller checks.
        AppTestSupport.waitFor(() -> activity.findViewById(R.id.progress_bar).getVisibility() == View.GONE);
        AppTestSupport.settle();
    }

    @Test
    public void firstStartCopiesSampleOnceAndShowsIt() throws IOException {
        MainActivity activity = AppTestSupport.startMain();
        File cat = new File(AppTestSupport.modelsDir(), "cat.glb");
        try (InputStream raw = RuntimeEnvironment.getApplication().getResources().openRawResource(R.raw.cat)) {
            // The copied sample must match the raw resource byte for byte.
            assertArrayEquals(raw.readAllBytes(), Files.readAllBytes(cat.toPath()));
        }
        assertEquals(0.2f, shownSize(activity, R.id.cur_model), 1e-4);
        assertEquals(0.2f, shownSize(activity, R.id.preview), 1e-4);

        // With the sample deleted and another model present, a second start must not copy cat.glb
        // again; it shows the existing model, size 1, instead.
        assertTrue(cat.delete());
        AppTestSupport.writeModel(new File(AppTestSupport.modelsDir(), "other.glb"), 1);
        MainActivity second = AppTestSupport.startMain();
        assertFalse(cat.exists());
        assertEquals(1f, shownSize(second, R.id.cur_model), 1e-4);
    }

    @Test
    public void failedCopyIsNotAlsoReportedAsSuccess() throws IOException {
        File target = new File(AppTestSupport.modelsDir(), "copy.glb");
        target.getParentFile().mkdirs();
        // The stream is closed before the copy, so CopyFile's write fails. Its result list must
        // then hold only the error message, with no success message as well.
        FileOutputStream closed = new FileOutputStream(target);
        closed.close();
        InputStream sample = RuntimeEnvironment.getApplication().getResources().openRawResource(R.raw.cat);
        assertEquals(List.of("IO Exception occurs"),
                AppTestSupport.execute(new CopyFile(), new CopyFile.RequestValues(sample, closed)));
    }

    @Test
    public void panelStepsThroughModelsOrbitsAndDoneShowsChosenModel() throws IOException {
        MainActivity activity = startWithThreeModels();
        click(activity, R.id.cur_model);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.models_preview).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.movie).getVisibility());

        Set<Float> seen = new HashSet<>();
        seen.add(shownSize(activity, R.id.preview));
        // This click skips the helper so the progress bar is caught while the load runs; the next
        // click waits for that load as well.
        activity.findViewById(R.id.preview_right).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.progress_bar).getVisibility());
        click(activity, R.id.preview_left);
        // Together with the size seen first, three steps right must cover all four models.
        for (int i = 0; i < 3; i++) {
            click(activity, R.id.preview_right);
            seen.add(shownSize(activity, R.id.preview));
        }
        assertEquals(Set.of(0.2f, 1f, 2f, 4f), seen);
        float last = shownSize(activity, R.id.preview);
        // At the last model, a step right leaves the preview unchanged: stepping stops at the end
        // instead of wrapping round.
        click(activity, R.id.preview_right);
        assertEquals(last, shownSize(activity, R.id.preview), 0);
        click(activity, R.id.preview_left);
        // A step left from the end shows a different model, which Done must later put on the
        // thumbnail.
        assertNotEquals(last, shownSize(activity, R.id.preview), 0);
        float chosen = shownSize(activity, R.id.preview);

        SceneView preview = activity.findViewById(R.id.preview);
        Vector3 before = preview.getScene().getCamera().getLocalPosition();
        // The preview camera sits at distance 1 from its origin. A drag moves it round that
        // sphere, changing its position but keeping its length at 1.
        assertEquals(1f, before.length(), 1e-4);
        AppTestSupport.drag(preview, 100, 100, 200, 150);
        Vector3 after = preview.getScene().getCamera().getLocalPosition();
        assertNotEquals(before.toString(), after.toString());
        assertEquals(1f, after.length(), 1e-4);

        // Done hides the panel, brings back the main buttons and shows the chosen model on the
        // thumbnail.
        click(activity, R.id.preview_done);
        assertEquals(View.GONE, activity.findViewById(R.id.models_preview).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.movie).getVisibility());
        assertEquals(chosen, shownSize(activity, R.id.cur_model), 0);
    }

    @Test
    public void searchListsMatchingNamesAndShowsTheTappedOne() throws IOException {
        MainActivity activity = startWithThreeModels();
        click(activity, R.id.cur_model);
        SearchView search = activity.findViewById(R.id.search);
        RecyclerView names = activity.findViewById(R.id.model_names);

        // "e" matches middle.glb and large.glb but neither small.glb nor cat.glb, so exactly those
        // two rows are listed.
        search.setQuery("e", false);
        AppTestSupport.settle();
        assertEquals(View.VISIBLE, names.getVisibility());
        Set<String> listed = new HashSet<>();
        // Rows are read from the laid-out children and collected into a set, so their order does
        // not matter.
        for (int i = 0; i < names.getChildCount(); i++) {
            listed.add(((TextView) names.getChildAt(i).findViewById(R.id.model_name)).getText().toString());
        }
        assertEquals(Set.of("middle.glb", "large.glb"), listed);
        search.setQuery("", false);
        AppTestSupport.settle();
        // An empty query lists all four files again; they are counted on the adapter, not on
        // laid-out rows.
        assertEquals(4, names.getAdapter().getItemCount());

        search.setQuery("large", false);
        AppTestSupport.settle();
        assertEquals(1, names.getChildCount());
        // Tapping the only match must hide the list and show that model, size 4, in the preview.
        names.getChildAt(0).performClick();
        AppTestSupport.settle();
        assertEquals(View.GONE, names.getVisibility());
        assertEquals(4f, shownSize(activity, R.id.preview), 0);
    }

    @Test
    public void deleteRemovesShownFileAndTheLastOneClearsTheViews() throws IOException {
        MainActivity activity = startWithThreeModels();
        click(activity, R.id.cur_model);
        // Starting from four files, each delete removes the shown file and the preview moves to
        // one of the rest, leaving 3, 2 and then 1 file with a model always shown.
        for (int left = 3; left >= 1; left--) {
            click(activity, R.id.delete_model);
            assertEquals(left, AppTestSupport.modelsDir().list().length);
            assertNotEquals(0, shownSize(activity, R.id.preview), 0);
        }
        // Deleting the last file must toast the no-model error and clear both the preview and the
        // thumbnail.
        click(activity, R.id.delete_model);
        assertEquals(0, AppTestSupport.modelsDir().list().length);
        assertEquals(activity.getString(R.string.error_no_exist_model), ShadowToast.getTextOfLatestToast());
        assertEquals(0, shownSize(activity, R.id.preview), 0);
        assertEquals(0, shownSize(activity, R.id.cur_model), 0);
    }

    @Test
    public void brokenModelToastsInsteadOfCrashing() throws IOException {
        MainActivity activity = AppTestSupport.startMain();
        // The sample is overwritten with bytes that are not a model, so the next load cannot build
        // its renderable; that must give a toast, not a crash.
        Files.write(new File(AppTestSupport.modelsDir(), "cat.glb").toPath(), "not a model".getBytes());
        click(activity, R.id.cur_model);
        assertEquals(activity.getString(R.string.error_build_render), ShadowToast.getTextOfLatestToast());
    }
}
