/*
 * Stand-in for ARCore's CameraIntrinsics (ARCore is a device service, not served here): the
 * simulated pinhole camera, focal length 0.78 image widths (a 65 degree horizontal view, as a
 * 4.38 mm lens on a 5.6 mm wide sensor) and the principal point at the image center, in pixels.
 */
package com.google.ar.core;

import android.util.Size;

public class CameraIntrinsics {
    static final float FOCAL_LENGTH_MM = 4.38f;
    private static final float FOCAL_PER_WIDTH = 0.78f;

    private final Size size;

    CameraIntrinsics(Size size) {
        this.size = size;
    }

    static float focalPixels(int width) {
        return FOCAL_PER_WIDTH * width;
    }

    /**
     * Derived from image width alone here; ARCore reports each device's calibrated values.
     */
    public float[] getFocalLength() {
        float f = focalPixels(size.getWidth());
        return new float[] {f, f};
    }

    public float[] getPrincipalPoint() {
        return new float[] {size.getWidth() / 2f, size.getHeight() / 2f};
    }

    public int[] getImageDimensions() {
        return new int[] {size.getWidth(), size.getHeight()};
    }
}
