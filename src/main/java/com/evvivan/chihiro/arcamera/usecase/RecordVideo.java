/*
 * Exports the scene view as video to a new mp4 file. setSceneView and setVideoQuality must run
 * before onToggleRecord, because setUpMediaRecorder fails without a scene view or a camcorder
 * profile. Each toggle alternates between startRecording and stopRecording. A start prepares a
 * MediaRecorder that reads from a surface, starts it, then has the scene view mirror into that
 * surface. A stop undoes those steps in reverse and releases the recorder. The recorder, its
 * surface and the recording flag carry state from one toggle to the next, and the listener hears
 * the outcome of each toggle.
 */
package com.evvivan.chihiro.arcamera.usecase;

import android.content.res.Configuration;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;
import android.os.Environment;
import android.util.Log;
import android.view.Surface;

import com.google.ar.sceneform.SceneView;

import java.io.File;
import java.io.IOException;

/**
 * Records the scene view into an mp4 under Movies/ArCamera. A MediaRecorder takes its frames from
 * a surface that the scene view mirrors itself into.
 */
public class RecordVideo {
    private static final String TAG = RecordVideo.class.getSimpleName();

    /**
     * The message onError receives when setUpMediaRecorder returns false, whether the profile or
     * scene view was missing or prepare threw.
     */
    public static final String FAIL_TO_SETUP_RECODING_VIDEO = "Fail to setup recoding video";
    public static final String EXT = ".mp4";

    private final RecordVideoListener recordVideoListener;
    private SceneView sceneView;
    private CamcorderProfile profile;
    /**
     * Set by setVideoQuality, and used both as the encoder's video size and as the mirrored
     * rectangle, so the scene fills the whole frame.
     */
    private int videoWidth;
    private int videoHeight;
    private MediaRecorder mediaRecorder;
    private Surface encoderSurface;
    private boolean recording;

    /**
     * onSuccessToStart comes once mirroring has begun, onSuccessToStop once the recorder is
     * released, and onError only when setup fails.
     */
    public interface RecordVideoListener {
        void onSuccessToStart();

        void onSuccessToStop();

        void onError(String errorMessageType);
    }

    public RecordVideo(RecordVideoListener recordVideoListener) {
        this.recordVideoListener = recordVideoListener;
    }

    public void setSceneView(SceneView sceneView) {
        this.sceneView = sceneView;
    }

    /**
     * Picks the device's camcorder profile for the quality. In portrait the video is taller than
     * wide, so the profile's width and height are swapped.
     */
    public void setVideoQuality(int quality, int orientation) {
        // An unsupported quality leaves profile null and returns early without changing the size,
        // so the next start reports an error.
        profile = CamcorderProfile.hasProfile(quality) ? CamcorderProfile.get(quality) : null;
        if (profile == null) {
            return;
        }
        // Example: a 1920x1080 profile in portrait gives videoWidth 1080 and videoHeight 1920.
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            videoWidth = profile.videoFrameHeight;
            videoHeight = profile.videoFrameWidth;
        } else {
            videoWidth = profile.videoFrameWidth;
            videoHeight = profile.videoFrameHeight;
        }
    }

    /**
     * Starts recording when stopped and stops it when recording.
     *
     * @return true while recording
     */
    public boolean onToggleRecord() {
        if (recording) {
            stopRecording();
        } else {
            startRecording();
        }
        // The state after the toggle, so a start whose setup failed returns false.
        return recording;
    }

    private void startRecording() {
        if (!setUpMediaRecorder()) {
            recordVideoListener.onError(FAIL_TO_SETUP_RECODING_VIDEO);
            return;
        }
        // Taken after prepare has succeeded and kept in a field so that stopRecording detaches the
        // same surface.
        encoderSurface = mediaRecorder.getSurface();
        mediaRecorder.start();
        sceneView.startMirroringToSurface(encoderSurface, 0, 0, videoWidth, videoHeight);
        recording = true;
        recordVideoListener.onSuccessToStart();
    }

    private void stopRecording() {
        // The scene view is detached first, so it stops drawing into the surface before its
        // recorder is stopped and released.
        sceneView.stopMirroringToSurface(encoderSurface);
        mediaRecorder.stop();
        mediaRecorder.reset();
        mediaRecorder.release();
        // Cleared so the next start builds and prepares a fresh recorder.
        mediaRecorder = null;
        recording = false;
        recordVideoListener.onSuccessToStop();
    }

    private boolean setUpMediaRecorder() {
        if (profile == null || sceneView == null) {
            return false;
        }
        File file = buildFilename();
        mediaRecorder = new MediaRecorder();
        // The source and output format are set before the file, bit rate, frame rate, size and
        // encoder, as MediaRecorder requires. No audio source is set, so the file holds video
        // only.
        mediaRecorder.setVideoSource(MediaRecorder.VideoSource.SURFACE);
        mediaRecorder.setOutputFormat(profile.fileFormat);
        mediaRecorder.setOutputFile(file.getAbsolutePath());
        mediaRecorder.setVideoEncodingBitRate(profile.videoBitRate);
        mediaRecorder.setVideoFrameRate(profile.videoFrameRate);
        mediaRecorder.setVideoSize(videoWidth, videoHeight);
        mediaRecorder.setVideoEncoder(profile.videoCodec);
        // On failure the half-built recorder is released and cleared, and recording stays false.
        try {
            mediaRecorder.prepare();
        } catch (IOException | IllegalStateException e) {
            Log.e(TAG, "Fail to prepare MediaRecorder", e);
            mediaRecorder.release();
            mediaRecorder = null;
            return false;
        }
        return true;
    }

    private File buildFilename() {
        File parent = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES) + "/ArCamera");
        if (!parent.exists()) {
            parent.mkdirs();
        }
        // The name joins "ArCamera", the current time in hex and ".mp4". For example, 1000 ms
        // gives "ArCamera3e8.mp4".
        return new File(parent, "ArCamera" + Long.toHexString(System.currentTimeMillis()) + EXT);
    }
}
