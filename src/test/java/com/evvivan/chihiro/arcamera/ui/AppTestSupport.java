/*
 * Helpers shared by the UI tests. They start MainActivity as a device with OpenGL ES and storage
 * permissions, write small GLB models, run use cases through the app's handler, and dispatch
 * synthetic touch gestures. waitFor and settle move the app forward: a real sleep lets background
 * threads run, then the paused Robolectric main looper is idled so tasks posted to it execute.
 * startMainController and execute both depend on them.
 */
package com.evvivan.chihiro.arcamera.ui;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.pm.ConfigurationInfo;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.evvivan.chihiro.arcamera.R;
import com.evvivan.chihiro.arcamera.usecase.UseCase;
import com.evvivan.chihiro.arcamera.usecase.UseCaseHandler;
import com.google.ar.sceneform.SceneView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import de.javagl.jgltf.model.MeshPrimitiveModel;
import de.javagl.jgltf.model.creation.GltfModelBuilder;
import de.javagl.jgltf.model.creation.MeshPrimitiveBuilder;
import de.javagl.jgltf.model.creation.SceneModels;
import de.javagl.jgltf.model.io.GltfModelWriter;

import java.io.File;
import java.io.IOException;
import java.nio.FloatBuffer;
import java.nio.IntBuffer;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** Starts the app as the host does and drives it as a user would. */
final class AppTestSupport {
    private AppTestSupport() {
    }

    /**
     * reqGlEsVersion is packed with the major version in the high 16 bits and the minor version in
     * the low 16. ActivityManager reports it through getDeviceConfigurationInfo.
     */
    static void setGlEsVersion(int version) {
        Application application = RuntimeEnvironment.getApplication();
        ConfigurationInfo info = new ConfigurationInfo();
        info.reqGlEsVersion = version;
        shadowOf((ActivityManager) application.getSystemService(Context.ACTIVITY_SERVICE)).setDeviceConfigurationInfo(info);
    }

    /** MainActivity on a device with OpenGL ES 3.0 and the storage permissions, its work done. */
    static MainActivity startMain() {
        return startMainController().get();
    }

    static ActivityController<MainActivity> startMainController() {
        // The GL version and permissions are set before the activity is built, so its creation
        // already sees them.
        setGlEsVersion(0x30000);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // setup() runs the activity through create, start and resume, and makes it visible.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        // The first start copies the sample model and shows it in the thumbnail.
        SceneView thumbnail = controller.get().findViewById(R.id.cur_model);
        // Waits until the thumbnail's scene has a child. waitFor throws if that never happens.
        waitFor(() -> !thumbnail.getScene().getChildren().isEmpty());
        return controller;
    }

    /** Writes a GLB of one triangle whose extents are size on every axis. */
    static void writeModel(File file, float size) throws IOException {
        // Vertices (0,0,0), (size,0,0) and (0,size,size). With size 3, each axis spans 0 to 3, and
        // the POSITION accessor counts 3 vertices.
        FloatBuffer positions = FloatBuffer.wrap(new float[]{0, 0, 0, size, 0, 0, 0, size, size});
        MeshPrimitiveModel triangle = MeshPrimitiveBuilder.create().setTriangles()
                .setIntIndicesAsShort(IntBuffer.wrap(new int[]{0, 1, 2})).addPositions3D(positions).build();
        GltfModelBuilder builder = GltfModelBuilder.create();
        builder.addSceneModel(SceneModels.createFromMeshPrimitive(triangle));
        // Creates missing folders so writeBinary can open the file.
        file.getParentFile().mkdirs();
        new GltfModelWriter().writeBinary(builder.build(), file);
    }

    static File modelsDir() {
        // The folder where imported models end up, checked by ImportModelTest.
        return new File(Environment.getExternalStorageDirectory(), "3D_Models");
    }

    /** Runs the use case as the app does and gives what its callback heard: "success" or errors. */
    static <Q extends UseCase.RequestValues, R extends UseCase.ResponseValue> List<String> execute(
            UseCase<Q, R> useCase, Q values) {
        // The callback adds one entry per call. A use case that reported an error and then success
        // would therefore give two entries.
        List<String> heard = new ArrayList<>();
        UseCaseHandler.getInstance().execute(useCase, values, new UseCase.UseCaseCallback<R>() {
            @Override
            public void onSuccess(R response) {
                heard.add("success");
            }

            @Override
            public void onError(String error) {
                heard.add(error);
            }
        });
        // Waits for the first report, then settles once more so that a late second report would
        // also be caught.
        waitFor(() -> !heard.isEmpty());
        settle();
        return heard;
    }

    /** Lets the use case threads and the main looper run until condition holds (at most 5 s). */
    static void waitFor(BooleanSupplier condition) {
        // At most 100 rounds, each with a 50 ms sleep. The loop stops as soon as the condition
        // holds.
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            settle();
        }
        // Checked again after the loop, because the last settle may have made it true.
        if (!condition.getAsBoolean()) {
            throw new AssertionError("timed out");
        }
    }

    static void settle() {
        try {
            // The real sleep gives use case threads time to run. The main looper is paused and
            // runs posted tasks only when idled, here for 20 ms of its clock.
            Thread.sleep(50);
        } catch (InterruptedException e) {
            // An interrupt becomes a test failure instead of being ignored.
            throw new AssertionError(e);
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
    }

    /** A finger going down at (x, y) on view, moving to (toX, toY) and lifting there. */
    static void drag(View view, float x, float y, float toX, float toY) {
        // One downTime is shared by every event of the gesture.
        long time = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int step = 1; step <= 4; step++) {
            // Four moves at quarter steps. For example, x from 0 to 100 passes 25, 50, 75 and 100.
            float fx = x + (toX - x) * step / 4;
            float fy = y + (toY - y) * step / 4;
            view.dispatchTouchEvent(MotionEvent.obtain(time, time + step * 10, MotionEvent.ACTION_MOVE, fx, fy, 0));
        }
        // Lifts 10 ms after the last move, which is at +40 ms.
        view.dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_UP, toX, toY, 0));
    }

    /** Two fingers around (x, y), side by side gap pixels apart, spreading to toGap apart. */
    static void pinch(View view, float x, float y, float gap, float toGap) {
        long time = SystemClock.uptimeMillis();
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[2];
        for (int i = 0; i < 2; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            // Ids 0 and 1 follow the order of the coordinates given with each event.
            properties[i].id = i;
            properties[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
        }
        // The first finger goes down on the left, gap/2 from the centre.
        view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x - gap / 2, y, 0));
        // Pointer index 1 in the index bits marks the second finger going down and, later, up.
        int[] actions = {MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT),
                MotionEvent.ACTION_MOVE, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT)};
        // Per event: the second finger lands at gap, the move spreads to toGap, and the second
        // finger lifts at toGap. With x 160 and gap 300, the fingers start at 10 and 310.
        float[] gaps = {gap, toGap, toGap};
        for (int i = 0; i < actions.length; i++) {
            MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[2];
            for (int p = 0; p < 2; p++) {
                coords[p] = new MotionEvent.PointerCoords();
                coords[p].x = x + (p == 0 ? -gaps[i] : gaps[i]) / 2;
                coords[p].y = y;
            }
            // Two pointers with no meta or button state, precision 1, and device, edge flags,
            // source and flags all 0.
            view.dispatchTouchEvent(MotionEvent.obtain(time, time + 10 * (i + 1), actions[i], 2, properties, coords,
                    0, 0, 1, 1, 0, 0, 0, 0));
        }
        // The first finger lifts where the spread left it.
        view.dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_UP, x - toGap / 2, y, 0));
    }

    /**
     * A down and an up at the same point, 50 ms apart.
     */
    static void tap(View view, float x, float y) {
        long time = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_UP, x, y, 0));
    }
}
