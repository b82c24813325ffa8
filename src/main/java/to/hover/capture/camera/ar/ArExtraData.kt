/*
 * Groups one AR frame's sensor readings with a flag for a user-triggered capture.
 */
package to.hover.capture.camera.ar

import android.location.Location

// Additional data associated with the current AR frame.
data class ArExtraData (
    val location: Location?,
    val azimuthDegrees: Int,
    val orientationDegrees: Int,
    val userCaptureEvent: Boolean
) {
    /**
     * The printed name is spelled ARExtraData.
     */
    override fun toString(): String =
        "ARExtraData(location=$location, azimuthDegrees=$azimuthDegrees, " +
                "orientationDegrees=$orientationDegrees, userCaptureEvent=$userCaptureEvent)"
}
