/*
 * The tracking states an AR frame can report.
 */
package to.hover.capture.camera.ar

/**
 * FakeArFrame always reports TRACKING.
 */
enum class ArTrackingState {
    TRACKING,
    PAUSED,
    STOPPED
}
