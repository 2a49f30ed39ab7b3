/*
 * Turns drags on a selected node into camera moves around it. Each drag delta changes the shared
 * lat and longitude fields, and transformCamera turns them into a point on a sphere of the node's
 * radius plus a yaw-then-pitch rotation for the scene camera. Activation places the camera at the
 * stored angles. Nothing resets the angles after construction, so each new drag continues from
 * where the previous one stopped.
 */
package com.evvivan.chihiro.arcamera.ui;

import android.os.Handler;
import android.util.Log;

import com.google.ar.sceneform.Camera;
import com.google.ar.sceneform.Node;
import com.google.ar.sceneform.Scene;
import com.google.ar.sceneform.math.Quaternion;
import com.google.ar.sceneform.math.Vector3;
import com.google.ar.sceneform.ux.BaseGestureRecognizer;
import com.google.ar.sceneform.ux.BaseTransformationController;
import com.google.ar.sceneform.ux.DragGesture;

/**
 * Orbits the scene camera on a sphere of the node's radius. lat is elevation and longitude is
 * azimuth, both in degrees.
 */
public class DragRotationController extends BaseTransformationController<DragGesture> {
    private static final String TAG = DragRotationController.class.getSimpleName();

    private DragTransformableNode transformableNode;
    private double lat;
    private final double INITIAL_LAT = 26.15444376319647;
    private double longitude;
    private final double INITIAL_LONGITUDE = 18.995950736105442;
    /**
     * Degrees of turn per unit of drag delta: a delta x of 10 moves longitude by 5 degrees.
     */
    private float rotationRateDegrees = 0.5f;

    public DragRotationController(DragTransformableNode transformableNode, BaseGestureRecognizer<DragGesture> gestureRecognizer) {
        super(transformableNode, gestureRecognizer);

        this.transformableNode = transformableNode;
        this.lat = INITIAL_LAT;
        this.longitude = INITIAL_LONGITUDE;
        this.rotationRateDegrees = 0.5f;
    }

    @Override
    protected boolean canStartTransformation(DragGesture gesture) {
        // Drags start only while the node is selected; otherwise this controller leaves the camera
        // where it is.
        return transformableNode.isSelected();
    }

    private float getX(double lat, double longitude) {
        // Spherical-to-Cartesian conversion. With lat 0 and longitude 0 the result is
        // (0, 0, radius), on the +z axis.
        return (float) (this.transformableNode.getRadius() * Math.cos(Math.toRadians(lat)) * Math.sin(Math.toRadians(longitude)));
    }

    private float getY(double lat, double longitude) {
        // Height depends on elevation alone: lat 90 gives (0, radius, 0), straight above the
        // centre.
        return (float) (this.transformableNode.getRadius() *  Math.sin(Math.toRadians(lat)));
    }

    private float getZ(double lat, double longitude) {
        return (float) (this.transformableNode.getRadius() * Math.cos(Math.toRadians(lat)) * Math.cos(Math.toRadians(longitude)));
    }

    @Override
    public void onActivated(Node node) {
        super.onActivated(node);
        // The zero-delay post runs transformCamera on a later pass of this thread's message queue,
        // after onActivated has returned, using whatever angles the fields hold at that point.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                transformCamera(lat, longitude);
            }
            }, 0);
    }

    @Override
    protected void onContinueTransformation(DragGesture gesture) {
        // Worked example: a delta of (10, -4) gives amounts 5 and -2, so longitude falls by 5 and
        // lat by 2. Neither angle is clamped or wrapped, so both keep adding up across gestures.
        float rotationAmountY = gesture.getDelta().y * rotationRateDegrees;
        float rotationAmountX = gesture.getDelta().x * rotationRateDegrees;

        Log.d(TAG, "rotationAmountY: " + rotationAmountY + "rotationAmountX: " + rotationAmountX);

        double deltaAngleY = rotationAmountY;
        double deltaAngleX = rotationAmountX;

        Log.d(TAG, "deltaAngleY: " + deltaAngleY + "deltaAngleX: " + deltaAngleX);

        longitude -= deltaAngleX;
        lat += deltaAngleY;
        transformCamera(lat, longitude);
    }

    private void transformCamera(double lat, double longitude) {
        Scene scene = this.transformableNode.getScene();
        Camera camera = scene.getCamera();
        // Zero Euler angles give the identity, so the first product below leaves the yaw
        // unchanged.
        Quaternion localBaseRotation = Quaternion.eulerAngles(new Vector3(0, 0, 0));
        // Yaw turns about up by longitude and pitch turns about right by minus lat, so a camera
        // raised above the centre tilts down and, with its view along local -z, stays aimed back
        // at the sphere's centre.
        Vector3 position = new Vector3(getX(lat, longitude), getY(lat, longitude), getZ(lat, longitude));

        // Rotation angles are truncated to whole degrees
        Quaternion rotation = Quaternion.multiply(
                Quaternion.multiply( localBaseRotation, new Quaternion(Vector3.up(), (long) longitude)),
                new Quaternion(Vector3.right(), (long) (lat * -1)));

        // With no camera, neither rotation nor position changes, but lat and longitude keep their
        // updated values.
        if (camera != null) {
            camera.setLocalRotation(rotation);
            camera.setLocalPosition(position);
        }
    }

    /**
     * Left empty because the last transformCamera call of the drag already sets the final camera
     * pose.
     */
    @Override
    protected void onEndTransformation(DragGesture gesture) {
    }
}
