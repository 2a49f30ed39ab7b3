/*
 * Captures one frame of an ArSceneView as a PNG file under the public Pictures directory.
 * executeUseCase mirrors the view onto an ImageReader surface and returns at once. The frame
 * arrives later in onImageAvailable on a dedicated HandlerThread, which converts it to a Bitmap,
 * writes the file, releases the reader and the mirroring, and then calls the callback. So the
 * outcome is reported only after executeUseCase has returned.
 */
package com.evvivan.chihiro.arcamera.usecase;

import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.media.Image;
import android.media.ImageReader;
import android.os.Environment;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;
import android.view.Surface;

import com.google.ar.sceneform.ArSceneView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * Take a screenshot of ArSceneView and save it to disk.
 */
public class TakePhoto extends UseCase<TakePhoto.RequestValues, TakePhoto.ResponseValue> {
    private static final String TAG = TakePhoto.class.getSimpleName();

    public static final String FAIL_TO_COPY_TO_DISK = "Fail to copy to disk";
    public static final String EXT = ".png";

    @Override
    protected void executeUseCase(RequestValues requestValues) {
        ArSceneView arSceneView = requestValues.arSceneView;
        // The reader matches the view size so a mirrored frame fills it exactly, and holding at
        // most one image is enough because the listener takes only the latest.
        ImageReader imageReader = ImageReader.newInstance(arSceneView.getWidth(), arSceneView.getHeight(),
                PixelFormat.RGBA_8888, 1/* max build up image */);
        Surface surface = imageReader.getSurface();
        // The full view area, from origin 0,0 at the view's width and height, goes into the
        // reader's surface until stopMirroringToSurface is called in the listener.
        arSceneView.startMirroringToSurface(surface, 0, 0, arSceneView.getWidth(), arSceneView.getHeight());

        // A separate thread runs the listener, so image conversion and disk writes do not block
        // the thread that called execute. It quits after its one image.
        HandlerThread handlerThread = new HandlerThread("capture picture");
        handlerThread.start();

        imageReader.setOnImageAvailableListener(
                new ImageReader.OnImageAvailableListener() {
                    @Override
                    public void onImageAvailable(ImageReader imageReader) {
                        try {
                            // acquireLatestImage can return null when no new frame is queued, and
                            // that case is reported as a failure.
                            Image image = imageReader.acquireLatestImage();
                            if (image == null) {
                                Log.e(TAG, "image is null");
                                // image is null here, so resourceClose only closes the reader and
                                // stops the mirroring.
                                resourceClose(image, imageReader, arSceneView, surface);
                                getUseCaseCallback().onError(FAIL_TO_COPY_TO_DISK);
                                return;
                            }
                            Bitmap bmp = imageToBitmap(image);
                            if (bmp == null) {
                                Log.e(TAG, "Fail to conv bitmap");
                                resourceClose(image, imageReader, arSceneView, surface);
                                getUseCaseCallback().onError(FAIL_TO_COPY_TO_DISK);
                                return;
                            }
                            // Names come from the current time in lowercase hex, so a millisecond
                            // value of 255 would give ArCameraff.png, and two captures in the same
                            // millisecond get the same name.
                            File file = buildFilename();
                            saveBitmapToDisk(bmp, file);
                            resourceClose(image, imageReader, arSceneView, surface);
                            getUseCaseCallback().onSuccess(new ResponseValue());
                        } catch (IOException ioe) {
                            imageReader.close();
                            arSceneView.stopMirroringToSurface(surface);
                            getUseCaseCallback().onError(FAIL_TO_COPY_TO_DISK);
                        } finally {
                            // The reader is closed on every path, so this capture's thread ends.
                            handlerThread.quitSafely();
                        }
                    }
                },
                // Set the handler
                new Handler(handlerThread.getLooper()));
    }

    /**
     * Returns the image to the reader before the reader is closed, then stops the view from
     * rendering into the reader's surface.
     */
    private void resourceClose(Image image, ImageReader imageReader, ArSceneView arSceneView, Surface surface) {
        if (image != null) {
            image.close();
        }
        imageReader.close();
        arSceneView.stopMirroringToSurface(surface);
    }

    // The row padding of the image plane is copied, then cropped off.
    private Bitmap imageToBitmap(Image image) {
        int width = image.getWidth();
        int height = image.getHeight();
        final Image.Plane[] planes = image.getPlanes();
        final ByteBuffer buffer = planes[0].getBuffer();
        int pixelStride = planes[0].getPixelStride();
        int rowStride = planes[0].getRowStride();
        // Example: width 1080, pixelStride 4, rowStride 4352 gives rowPadding 4352 - 4320 = 32
        // bytes, so the copy is 1080 + 8 = 1088 pixels wide and is cropped back to 1080.
        int rowPadding = rowStride - pixelStride * width;
        // create bitmap
        Bitmap bmp = Bitmap.createBitmap(width + rowPadding / pixelStride, height, Bitmap.Config.ARGB_8888);
        // copyPixelsFromBuffer reads rows back to back, so the bitmap's width in pixels must equal
        // rowStride divided by pixelStride for each row to line up.
        bmp.copyPixelsFromBuffer(buffer);
        // The crop drops the padding columns on the right and keeps the visible width and height.
        return Bitmap.createBitmap(bmp, 0, 0, width, height);
    }

    private void saveBitmapToDisk(Bitmap bmp, File file) throws IOException {
        // The parent folder is created here too, so the method also works for files not built by
        // buildFilename.
        if (!file.getParentFile().exists()) {
            file.getParentFile().mkdirs();
        }
        try (FileOutputStream fos = new FileOutputStream(file); ByteArrayOutputStream baos = new ByteArrayOutputStream()) {
            // PNG is lossless, so the quality value 100 is ignored. The image is compressed into
            // memory first and then written to the file in one step.
            bmp.compress(Bitmap.CompressFormat.PNG, 100, baos);
            baos.writeTo(fos);
            fos.flush();
            fos.close();
        } catch (IOException e) {
            // The cause is kept, and the listener's catch turns this into FAIL_TO_COPY_TO_DISK.
            throw new IOException("Failed to save bitmap to disk", e);
        }
    }

    private File buildFilename() {
        // Photos go into an ArCamera folder inside the shared Pictures directory, which is created
        // if absent.
        File parent = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES) + "/ArCamera");
        File file = new File(parent, "ArCamera" + Long.toHexString(System.currentTimeMillis()) + EXT);
        File folder = file.getParentFile();
        if (!folder.exists())
            folder.mkdirs();
        return file;
    }

    /**
     * The view must already be laid out, because ImageReader.newInstance rejects a width or height
     * below 1.
     */
    public static class RequestValues implements UseCase.RequestValues {
        private ArSceneView arSceneView;

        public RequestValues(ArSceneView arSceneView) {
            this.arSceneView = arSceneView;
        }
    }

    public static class ResponseValue implements UseCase.ResponseValue {
    }
}
