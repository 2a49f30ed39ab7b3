/*
 * Tests photo capture and video recording on MainActivity, with native graphics so the saved PNG
 * decodes into real pixels. Saved files go to an ArCamera folder under the public Pictures or
 * Movies directory, which appFolder builds. The plane overlay hides while a capture or recording
 * runs, so its return tells a test that the photo step has finished. movieIcon reads the record
 * button's drawable to tell recording from stopped.
 */
package com.evvivan.chihiro.arcamera.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;
import android.os.Environment;
import android.view.View;
import android.widget.ImageButton;

import com.evvivan.chihiro.arcamera.R;
import com.google.ar.sceneform.rendering.PlaneRenderer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowCamcorderProfile;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CaptureTest {
    private static File appFolder(String publicDirectory) {
        return new File(Environment.getExternalStoragePublicDirectory(publicDirectory), "ArCamera");
    }

    private static int movieIcon(MainActivity activity) {
        return shadowOf(((ImageButton) activity.findViewById(R.id.movie)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void photoSavesPngOfTheArView() throws IOException {
        MainActivity activity = AppTestSupport.startMain();
        PlaneRenderer overlay = activity.getArSceneView().getPlaneRenderer();
        activity.findViewById(R.id.photo).performClick();
        // The plane overlay is hidden while the photo is taken.
        assertFalse(overlay.isVisible());

        File folder = appFolder(Environment.DIRECTORY_PICTURES);
        // The overlay coming back marks the end of the capture. Exactly one file must then exist,
        // named "ArCamera", a hex number and ".png".
        AppTestSupport.waitFor(() -> overlay.isVisible());
        String[] photos = folder.list();
        assertEquals(1, photos.length);
        assertTrue(photos[0].matches("ArCamera[0-9a-f]+\\.png"));
        byte[] png = Files.readAllBytes(new File(folder, photos[0]).toPath());
        Bitmap photo = BitmapFactory.decodeByteArray(png, 0, png.length);
        // The photo has the AR view's size, and its centre pixel is fully opaque.
        assertEquals(activity.getArSceneView().getWidth(), photo.getWidth());
        assertEquals(activity.getArSceneView().getHeight(), photo.getHeight());
        assertEquals(255, Color.alpha(photo.getPixel(photo.getWidth() / 2, photo.getHeight() / 2)));
        // The capture's own thread ends with it.
        AppTestSupport.waitFor(() -> Thread.getAllStackTraces().keySet().stream()
                .noneMatch(thread -> thread.getName().equals("capture picture")));
    }

    @Test
    public void photoThatCannotBeSavedToasts() throws IOException {
        // A plain file takes the folder's path, so the photo cannot be saved there. The parent is
        // made first so that createNewFile succeeds.
        File folder = appFolder(Environment.DIRECTORY_PICTURES);
        folder.getParentFile().mkdirs();
        assertTrue(folder.createNewFile());
        MainActivity activity = AppTestSupport.startMain();
        PlaneRenderer overlay = activity.getArSceneView().getPlaneRenderer();
        activity.findViewById(R.id.photo).performClick();

        AppTestSupport.waitFor(() -> overlay.isVisible());
        // The overlay still returns, and a fail_to_copy_to_disk toast is shown.
        assertEquals(activity.getString(R.string.fail_to_copy_to_disk), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void movieStartsAndStopsRecordingAndResumeStopsIt() {
        // Registers back camera 0 with a 1080p profile, 1920x1080 H264 in MPEG_4 at 30 fps, so
        // RecordVideo finds a profile.
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, back);
        ShadowCamcorderProfile.addProfile(0, CamcorderProfile.QUALITY_1080P, ShadowCamcorderProfile.createProfile(
                30, CamcorderProfile.QUALITY_1080P, MediaRecorder.OutputFormat.MPEG_4, MediaRecorder.VideoEncoder.H264,
                8000000, 30, 1920, 1080, MediaRecorder.AudioEncoder.AAC, 96000, 44100, 2));
        // The controller is kept so the test can pause and resume the activity later.
        ActivityController<MainActivity> controller = AppTestSupport.startMainController();
        MainActivity activity = controller.get();
        PlaneRenderer overlay = activity.getArSceneView().getPlaneRenderer();

        // Starting shows the stop icon, hides the photo button and the overlay, and creates
        // Movies/ArCamera.
        activity.findViewById(R.id.movie).performClick();
        AppTestSupport.settle();
        assertEquals(R.drawable.ic_stop_white_24dp, movieIcon(activity));
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.photo).getVisibility());
        assertFalse(overlay.isVisible());
        assertTrue(appFolder(Environment.DIRECTORY_MOVIES).isDirectory());

        // Stopping restores the record icon, the photo button and the overlay.
        activity.findViewById(R.id.movie).performClick();
        AppTestSupport.settle();
        assertEquals(R.drawable.ic_videocam_white_24dp, movieIcon(activity));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.photo).getVisibility());
        assertTrue(overlay.isVisible());

        // Starts again. A pause and resume then leaves it stopped, with the record icon and the
        // overlay back.
        activity.findViewById(R.id.movie).performClick();
        AppTestSupport.settle();
        controller.pause().resume();
        AppTestSupport.settle();
        assertEquals(R.drawable.ic_videocam_white_24dp, movieIcon(activity));
        assertTrue(overlay.isVisible());
    }

    @Test
    public void movieWithoutCamcorderProfileToastsAndStaysStopped() {
        // No profile is registered, so setup fails. A toast appears, and the icon and photo button
        // stay as they were.
        MainActivity activity = AppTestSupport.startMain();
        activity.findViewById(R.id.movie).performClick();
        AppTestSupport.settle();
        assertEquals(activity.getString(R.string.fail_to_setup_recoding_video), ShadowToast.getTextOfLatestToast());
        assertEquals(R.drawable.ic_videocam_white_24dp, movieIcon(activity));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.photo).getVisibility());
    }
}
