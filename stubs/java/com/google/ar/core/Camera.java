/*
 * Stand-in for ARCore's Camera (ARCore is a device service, not served here): the simulated back
 * camera of one frame, tracking, with its pose in the world and its CPU image intrinsics.
 */
package com.google.ar.core;

public class Camera {
    private final Pose pose;
    private final CameraIntrinsics imageIntrinsics;

    Camera(Pose pose, CameraIntrinsics imageIntrinsics) {
        this.pose = pose;
        this.imageIntrinsics = imageIntrinsics;
    }

    public Pose getPose() {
        return pose;
    }

    public TrackingState getTrackingState() {
        // Always TRACKING here; ARCore's camera can also be PAUSED or STOPPED.
        return TrackingState.TRACKING;
    }

    public CameraIntrinsics getImageIntrinsics() {
        return imageIntrinsics;
    }
}
