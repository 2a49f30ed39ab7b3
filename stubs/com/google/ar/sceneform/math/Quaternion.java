/*
 * Stand-in for the AR engine (Sceneform), which is not rebuilt here: a rotation quaternion.
 */
package com.google.ar.sceneform.math;

public class Quaternion {
    public float x;
    public float y;
    public float z;
    public float w = 1;

    public Quaternion() {
    }

    public Quaternion(float x, float y, float z, float w) {
        this.x = x;
        this.y = y;
        this.z = z;
        this.w = w;
    }

    /** A rotation of angleDegrees about axis. */
    public Quaternion(Vector3 axis, float angleDegrees) {
        Vector3 n = axis.normalized();
        double half = Math.toRadians(angleDegrees) / 2;
        float s = (float) Math.sin(half);
        x = n.x * s;
        y = n.y * s;
        z = n.z * s;
        w = (float) Math.cos(half);
    }

    /** Rotates about z, then x, then y by the angles of eulerAngles (degrees). */
    public static Quaternion eulerAngles(Vector3 eulerAngles) {
        Quaternion qx = new Quaternion(Vector3.right(), eulerAngles.x);
        Quaternion qy = new Quaternion(Vector3.up(), eulerAngles.y);
        Quaternion qz = new Quaternion(new Vector3(0, 0, 1), eulerAngles.z);
        return multiply(multiply(qy, qx), qz);
    }

    /** The rotation b followed by a. */
    public static Quaternion multiply(Quaternion a, Quaternion b) {
        return new Quaternion(
                a.w * b.x + a.x * b.w + a.y * b.z - a.z * b.y,
                a.w * b.y - a.x * b.z + a.y * b.w + a.z * b.x,
                a.w * b.z + a.x * b.y - a.y * b.x + a.z * b.w,
                a.w * b.w - a.x * b.x - a.y * b.y - a.z * b.z);
    }

    public static Vector3 rotateVector(Quaternion q, Vector3 v) {
        Quaternion p = multiply(multiply(q, new Quaternion(v.x, v.y, v.z, 0)),
                new Quaternion(-q.x, -q.y, -q.z, q.w));
        return new Vector3(p.x, p.y, p.z);
    }

    @Override
    public String toString() {
        return "[x=" + x + ", y=" + y + ", z=" + z + ", w=" + w + "]";
    }
}
