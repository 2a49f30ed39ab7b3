/*
 * Stand-in for the AR engine (Sceneform), which is not rebuilt here: the node under a touch, if any,
 * and the point on the plane under it.
 */
package com.google.ar.sceneform;

import com.google.ar.sceneform.math.Vector3;

public class HitTestResult {
    private final Node node;
    private final Vector3 point;

    HitTestResult(Node node, Vector3 point) {
        this.node = node;
        this.point = point;
    }

    public Node getNode() {
        return node;
    }

    public Vector3 getPoint() {
        return new Vector3(point);
    }
}
