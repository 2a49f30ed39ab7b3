/*
 * Robolectric tests of how MainActivity starts. With OpenGL ES 3.0 and the storage permissions,
 * the main screen shows its controls and a laid-out AR view. With a lower GL ES version, the
 * activity toasts and finishes. Without storage permissions, it first asks for them: it toasts
 * when both are denied and builds the main screen once they are granted. The two storage tests
 * share startAskingForStorage, which leaves the controller paused as the permission dialog would.
 */
package com.evvivan.chihiro.arcamera.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.pm.PackageManager;
import android.view.View;

import com.evvivan.chihiro.arcamera.R;
import com.google.ar.sceneform.SceneView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    @Test
    public void startShowsMainScreen() {
        MainActivity activity = AppTestSupport.startMain();

        // Every control of the main screen must be visible, while the model panel (models_preview)
        // starts hidden.
        for (int id : new int[]{R.id.movie, R.id.photo, R.id.cur_model, R.id.height_seekbar, R.id.about, R.id.adView}) {
            assertEquals(View.VISIBLE, activity.findViewById(id).getVisibility());
        }
        assertEquals(View.GONE, activity.findViewById(R.id.models_preview).getVisibility());
        // A positive width shows that the AR scene view has been laid out, not only inflated.
        assertTrue(activity.getArSceneView().getWidth() > 0);
    }

    @Test
    public void startWithoutGlEs3ToastsAndFinishes() {
        // 0x20000 is GL ES 2.0 in Android's form, with the major version in the high 16 bits. Only
        // create() is run, because the activity finishes during it.
        AppTestSupport.setGlEsVersion(0x20000);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).create().get();

        assertTrue(activity.isFinishing());
        assertEquals("Sceneform requires OpenGL ES 3.0 or later", ShadowToast.getTextOfLatestToast());
    }

    /** Starts without the storage permissions; the permission dialog pauses the activity. */
    private static ActivityController<MainActivity> startAskingForStorage() {
        // GL ES 3.0 is set so the activity passes the GL check and reaches the permission request.
        AppTestSupport.setGlEsVersion(0x30000);
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // setup() runs create, start and resume and makes the activity visible; pause() then
        // mirrors the system dialog covering it.
        return Robolectric.buildActivity(MainActivity.class).setup().pause();
    }

    @Test
    public void startWithoutStoragePermissionsRequestsThem() {
        ActivityController<MainActivity> controller = startAskingForStorage();
        MainActivity activity = controller.get();

        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertNotNull(request);
        assertEquals(Manifest.permission.READ_EXTERNAL_STORAGE, request.requestedPermissions[0]);
        // While the permissions are missing, the main layout is not set, so its views cannot be
        // found.
        assertNull(activity.findViewById(R.id.movie));

        // Both entries denied must give the not-permitted toast; the controller is then taken
        // through the rest of its lifecycle to tear the activity down.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        assertEquals("パーミッションが許可されていません。", ShadowToast.getTextOfLatestToast());
        controller.resume().pause().stop().destroy();
    }

    @Test
    public void grantingStoragePermissionsShowsMainScreen() {
        ActivityController<MainActivity> controller = startAskingForStorage();
        ShadowActivity.PermissionsRequest request = shadowOf(controller.get()).getLastRequestedPermission();

        // The shadow application grants the permissions too, so checks made after the callback
        // also see them granted.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(request.requestedPermissions);
        controller.get().onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        // The grant recreates the activity, which now sets up the main screen with the sample.
        AppTestSupport.settle();
        controller.resume();
        assertEquals(View.VISIBLE, controller.get().findViewById(R.id.movie).getVisibility());
        SceneView thumbnail = controller.get().findViewById(R.id.cur_model);
        // The thumbnail gets its model later, so the test waits for a child node to appear instead
        // of checking at once.
        AppTestSupport.waitFor(() -> !thumbnail.getScene().getChildren().isEmpty());
    }
}
