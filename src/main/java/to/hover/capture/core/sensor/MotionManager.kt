package to.hover.capture.core.sensor

import androidx.lifecycle.LiveData

/**
 * How the device is held, in quarter turns, updated while the manager's lifecycle owner is resumed.
 */
interface MotionManager {
    /** A Surface.ROTATION_* value, as ImageCapture.targetRotation takes it. */
    val rotation: LiveData<Int>

    /** The same turn as a count 0..3 of quarter turns; times 90 gives degrees. */
    val deviceOrientation: LiveData<Int>
}
