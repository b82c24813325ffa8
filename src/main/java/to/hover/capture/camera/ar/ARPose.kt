/*
 * Copies an ARCore pose into a 4x4 matrix once at construction; points returns that same array on
 * every read.
 */
package to.hover.capture.camera.ar

import com.google.ar.core.Pose

class ARPose  constructor(val pose: Pose) : ArPoints {
    private val matrix = FloatArray(16).also { pose.toMatrix(it, 0) }
    override val points: FloatArray
        get() = matrix
}
