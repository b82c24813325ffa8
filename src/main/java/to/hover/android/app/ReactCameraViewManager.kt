/*
 * Creates and configures CameraView components for React under the name CameraView. Each view is
 * opened through the shared CaptureCamera for the current activity and destroyed when React drops
 * it. The prop setters turn JavaScript string and boolean props into the camera's backend, flash,
 * guidance, storage and zoom settings, and several of them map null strings to defaults before
 * handing them to the view.
 */
package to.hover.android.app

import androidx.appcompat.app.AppCompatActivity
import app.capture.camera.CameraBackend
import app.capture.camera.CaptureCamera
import app.capture.camera.FlashMode
import app.capture.guidance.GuidanceMode
import com.facebook.react.uimanager.SimpleViewManager
import com.facebook.react.uimanager.ThemedReactContext
import com.facebook.react.uimanager.annotations.ReactProp
import to.hover.capture.camera.output.FileCaptureListener
import to.hover.capture.camera.ui.CameraView
import java.io.File

class ReactCameraViewManager : SimpleViewManager<CameraView>() {

    class NoOpImageListener : FileCaptureListener {

        override fun onFileCaptured(image: File) {
            //do nothing
        }

    }

    override public fun getName(): String {
        return REACT_IMPORT
    }

    /** Return a CameraView opened for the current activity. **/
    override fun createViewInstance(reactContext: ThemedReactContext): CameraView {
        // The current activity must be an AppCompatActivity; a null or different activity makes
        // this cast throw.
        val activity = reactContext.currentActivity as AppCompatActivity
        return CaptureCamera.getInstance(activity).openCamera(activity)
    }

    override public fun onDropViewInstance(view: CameraView) {
        // Lets the view tear itself down through onDestroy once React no longer uses it.
        view.onDestroy()
    }

    @ReactProp(name = "cameraType")
    public fun setCameraType(view: CameraView, type: String?) {
        var cameraBackend = CameraBackend.PLATFORM_CAMERA
        // The match is exact and case-sensitive. Any other value, such as "ARCamera" or a cleared
        // prop (null), selects the platform camera.
        if (type.equals("arCamera")) {
            cameraBackend = CameraBackend.AR_CAMERA
        }

        view.setCameraType(cameraBackend)
    }

    @ReactProp(name = "flashMode")
    public fun setFlashMode(view: CameraView, flashMode: String?) {
        var flashMode = flashMode
        // A cleared prop arrives as null; it is replaced by an empty string so FlashMode.parse
        // always receives a String.
        if (flashMode == null) {
            flashMode = ""
        }
        view.setFlashMode(FlashMode.parse(flashMode))
    }

    @ReactProp(name = "denseGuidanceMode")
    public fun setDenseGuidanceMode(view: CameraView, guidanceMode: String?) {
        var denseGuidance: GuidanceMode = GuidanceMode.DISABLED
        // The match ignores case, so "lite" selects LITE. Unknown values and a cleared prop (null)
        // leave guidance DISABLED.
        when (guidanceMode?.toUpperCase()) {
            "FULL" -> {
                denseGuidance = GuidanceMode.FULL
            }
            "LITE" -> {
                denseGuidance = GuidanceMode.LITE
            }
        }

        view.setDenseGuidanceMode(denseGuidance)
        // Only FULL guidance gets a delegate, a listener that ignores captured files; LITE and
        // DISABLED clear it with null. For example, "full" sets FULL and installs the listener,
        // while "lite" sets LITE and removes any listener.
        if (denseGuidance == GuidanceMode.FULL) {
            val noOpListener = NoOpImageListener()
            view.setDenseGuidanceDelegate(noOpListener)
        } else {
            view.setDenseGuidanceDelegate(null)
        }
    }

    @ReactProp(name = "captureDirectory")
    public fun setCaptureDirectory(view: CameraView, directory: String?) {
        var newDir = directory
        // Null becomes an empty string before reaching setCaptureDir.
        if (newDir == null) {
            newDir = ""
        }
        view.setCaptureDir(newDir)
    }

    @ReactProp(name = "albumName")
    public fun setAlbumName(view: CameraView, albumName: String?) {
        // Passed through unchanged, so a cleared prop sends null to the view.
        view.setGalleryAlbumName(albumName)
    }

    @ReactProp(name = "saveToGallery")
    public fun setSaveToGallery(view: CameraView, saveToGallery: Boolean) {
        view.setSaveToGallery(saveToGallery)
    }

    @ReactProp(name = "enableVideoRecording")
    public fun setEnableVideoRecording(view: CameraView, videoRecordingEnabled: Boolean) {
        // Accepted but ignored: video recording is not supported.
    }

    @ReactProp(name = "enablePinchToZoom")
    public fun setEnablePinchToZoom(view: CameraView, pinchToZoomEnabled: Boolean) {
        view.setEnablePinchToZoom(pinchToZoomEnabled)
    }

    companion object {
        private const val REACT_IMPORT = "CameraView"
    }
}
