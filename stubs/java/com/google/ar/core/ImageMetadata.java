/*
 * Stand-in for ARCore's ImageMetadata (ARCore is a device service, not served here): the capture
 * metadata of a frame's camera image; the simulated camera reports its lens focal length only.
 */
package com.google.ar.core;

import com.google.ar.core.exceptions.MetadataNotFoundException;

public class ImageMetadata {
    public static final int LENS_FOCAL_LENGTH = 0x90004;

    ImageMetadata() {}

    /** The value in the metadata's unit (millimeters for the focal length). */
    public float getFloat(int key) {
        // Always the fixed simulated focal length, unlike ARCore, which reports the lens value
        // captured with the frame.
        if (key == LENS_FOCAL_LENGTH) return CameraIntrinsics.FOCAL_LENGTH_MM;
        throw new MetadataNotFoundException("No float metadata for key " + key);
    }
}
