/*
 * Stand-in for ARCore's CameraConfig (ARCore is a device service, not served here): one mode of
 * the simulated back camera, 30 fps without depth or stereo sensors; the CPU image size and the
 * GPU texture size.
 */
package com.google.ar.core;

import android.util.Size;

public class CameraConfig {
    public enum FacingDirection { BACK, FRONT }

    public enum TargetFps { TARGET_FPS_30, TARGET_FPS_60 }

    public enum DepthSensorUsage { REQUIRE_AND_USE, DO_NOT_USE }

    public enum StereoCameraUsage { REQUIRE_AND_USE, DO_NOT_USE }

    /**
     * Always back-facing, 30 fps, no depth or stereo; ARCore's configs vary and expose these
     * through getters.
     */
    final FacingDirection facing = FacingDirection.BACK;
    final TargetFps fps = TargetFps.TARGET_FPS_30;
    final DepthSensorUsage depth = DepthSensorUsage.DO_NOT_USE;
    final StereoCameraUsage stereo = StereoCameraUsage.DO_NOT_USE;
    private final Size imageSize;
    private final Size textureSize;

    CameraConfig(Size imageSize, Size textureSize) {
        this.imageSize = imageSize;
        this.textureSize = textureSize;
    }

    public Size getImageSize() {
        return imageSize;
    }

    public Size getTextureSize() {
        return textureSize;
    }
}
