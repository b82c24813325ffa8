package to.hover.capture.camera.ar

/**
 * FakeArFrame always reports TRACKING.
 */
enum class TrackingState2 {
    TRACKING,
    PAUSED,
    STOPPED
}
