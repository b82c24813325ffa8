package to.hover.capture.camera.ar

import java.nio.FloatBuffer

// Abstraction of ARCore's Frame object with just what we need for our use-case.
interface ArFrame {
    fun acquireImage(): ArCameraImage
    fun transformUvCoords(inputCoords: FloatBuffer, outputCoords: FloatBuffer)
    val isValid: Boolean
    val camera: CameraIntrinsicsInfo
    val extraData: ArExtraData
    /**
     * Throws NotYetAvailableException when the focal length cannot yet be read for this frame.
     */
    @get:Throws(NotYetAvailableException::class)
    val focalLength: Float
    val pointCloud: ArPoints
    val trackingState: ArTrackingState
}
