package app.capture.camera

import app.capture.guidance.GuidanceMode
import to.hover.capture.camera.output.FileCaptureListener
import to.hover.capture.camera.output.ImageCaptureCallback
import to.hover.capture.camera.output.OrientationListener

/** Settings and callbacks of the camera */
interface CameraController {

    /** Specifies if camera is active and ready */
    val isActive: Boolean

    /**
     * Implementers must provide this; unlike most setters here it has no default body.
     */
    fun setGalleryAlbumName(name: String?)

    /**
     * The default does nothing, so implementations without gallery support can leave it out.
     */
    fun setSaveToGallery(save: Boolean) {}

    /**
     * Sets a custom location to store the image files
     * @param dir The directory
     */
    fun setCaptureDir(dir: String)

    /**
     * Allows mapping of a [key] to a specific [ImageCaptureCallback] so to later recover it.
     * @param key The unique key identifier
     * @param callback The custom callback
     */
    fun setCaptureCallback(key: String?, callback: ImageCaptureCallback)

    /**
     * Explicity define the flash mode to apply when taking a picture, by chosing among all available modes in
     * [FlashMode]
     */
    fun setFlashMode(mode: FlashMode) {}

    /**
     * Enables a reduced resolution for the taken images.
     * @param reduceImageResolution Set `true` to reduce the image resolution
     */
    fun setEnableReducedImgRes(reduceImageResolution: Boolean) {}

    /**
     * Enables the ability to zoom the camera using the pinch gesture
     * @param enabled Set `true` to enable any zoom action or`false` to disable it
     */
    fun setEnablePinchToZoom(enabled: Boolean) {}

    /**
     * Configures and sets the capture guidance mode.
     *
     * @param mode The guidance mode to apply.
     */
    fun setDenseGuidanceMode(mode: GuidanceMode) {}

    /**
     * Sets the dense guidance delegate.
     * @param callback The delegate, or null
     */
    fun setDenseGuidanceDelegate(callback: FileCaptureListener?) {}

    /**
     * Enables/disables the 2D points display for the captured images
     * @param show Makes the feature aware on whether to show points
     */
    fun setShowDensePoints(show: Boolean) {}

    /**
     * Enables/disables the dense debug overlay
     * @param show Set `true` to show the overlay
     */
    fun setShowDenseDebugOverlay(show: Boolean) {}

    /**
     * Enables the animation shown when a photo is taken
     * @param show Set `true` to start the feature and `false` to disable it
     */
    fun setShowTakePhotoAnimation(show: Boolean) {}

    /**
     * Adds an output listener that reports every [count] frames.
     *
     * @param count The number of frames each report covers
     * @param listener The listener to add
     */
    fun addOutputListener(count: Int, listener: OrientationListener?) {}

    /**
     * Removes an output listener for the given type.
     *
     * @param type The output type
     * @param listener The listener to remove
     */
    fun removeOutputListener(type: Int, listener: OrientationListener?) {}
}
