package to.hover.capture.camera.ar

import android.graphics.Bitmap

// Abstraction of an AR camera image with just what we need for our use-case.
interface ArCameraImage {
    /**
     * Reading may throw NotYetAvailableException before the image data is ready.
     */
    @get:Throws(NotYetAvailableException::class)
    val bitmap: Bitmap
    fun close()
}
