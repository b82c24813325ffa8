/*
 * Stand-in for ARCore's CameraConfigFilter (ARCore is a device service, not served here): which
 * of the simulated camera's configs Session.getSupportedCameraConfigs returns.
 */
package com.google.ar.core;

import java.util.EnumSet;

public class CameraConfigFilter {
    private CameraConfig.FacingDirection facingDirection = CameraConfig.FacingDirection.BACK;
    private EnumSet<CameraConfig.TargetFps> targetFps = EnumSet.allOf(CameraConfig.TargetFps.class);
    private EnumSet<CameraConfig.DepthSensorUsage> depthSensorUsage =
            EnumSet.allOf(CameraConfig.DepthSensorUsage.class);
    private EnumSet<CameraConfig.StereoCameraUsage> stereoCameraUsage =
            EnumSet.allOf(CameraConfig.StereoCameraUsage.class);

    /**
     * The session is ignored here; ARCore builds the filter for that session.
     */
    public CameraConfigFilter(Session session) {}

    boolean matches(CameraConfig config) {
        return config.facing == facingDirection && targetFps.contains(config.fps)
                && depthSensorUsage.contains(config.depth) && stereoCameraUsage.contains(config.stereo);
    }

    public CameraConfig.FacingDirection getFacingDirection() {
        return facingDirection;
    }

    public void setFacingDirection(CameraConfig.FacingDirection facingDirection) {
        this.facingDirection = facingDirection;
    }

    public EnumSet<CameraConfig.TargetFps> getTargetFps() {
        return targetFps;
    }

    public void setTargetFps(EnumSet<CameraConfig.TargetFps> targetFps) {
        this.targetFps = targetFps;
    }

    public EnumSet<CameraConfig.DepthSensorUsage> getDepthSensorUsage() {
        return depthSensorUsage;
    }

    public void setDepthSensorUsage(EnumSet<CameraConfig.DepthSensorUsage> depthSensorUsage) {
        this.depthSensorUsage = depthSensorUsage;
    }

    public EnumSet<CameraConfig.StereoCameraUsage> getStereoCameraUsage() {
        return stereoCameraUsage;
    }

    public void setStereoCameraUsage(EnumSet<CameraConfig.StereoCameraUsage> stereoCameraUsage) {
        this.stereoCameraUsage = stereoCameraUsage;
    }
}
