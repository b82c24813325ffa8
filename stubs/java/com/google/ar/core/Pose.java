/*
 * Stand-in for ARCore's Pose (ARCore is a device service, not served here): a rigid transform,
 * translation in meters and rotation as a unit quaternion (x, y, z, w).
 */
package com.google.ar.core;

public class Pose {
    final float[] t;
    final float[] q;

    public Pose(float[] translation, float[] rotation) {
        t = translation.clone();
        q = rotation.clone();
    }

    /** A turn of the given angle about the vertical (y) axis, at the origin. */
    static Pose yaw(float radians) {
        // ARCore's Pose has nothing like yaw or yawRadians; here they drive the simulated
        // session's turning camera.
        return new Pose(new float[3], new float[] {0f, (float) Math.sin(radians / 2), 0f, (float) Math.cos(radians / 2)});
    }

    /** The angle the pose turns the forward (-z) axis about the vertical axis. */
    float yawRadians() {
        return (float) Math.atan2(2 * (q[3] * q[1] + q[0] * q[2]), 1 - 2 * (q[0] * q[0] + q[1] * q[1]));
    }

    public float[] getTranslation() {
        return t.clone();
    }

    /** Writes the 4x4 transform, column-major, at dest[offset..offset+15]. */
    public void toMatrix(float[] dest, int offset) {
        float x = q[0], y = q[1], z = q[2], w = q[3];
        float[] m = {
            1 - 2 * (y * y + z * z), 2 * (x * y + z * w), 2 * (x * z - y * w), 0,
            2 * (x * y - z * w), 1 - 2 * (x * x + z * z), 2 * (y * z + x * w), 0,
            2 * (x * z + y * w), 2 * (y * z - x * w), 1 - 2 * (x * x + y * y), 0,
            t[0], t[1], t[2], 1
        };
        System.arraycopy(m, 0, dest, offset, 16);
    }
}
