/*
 * Exposes camera control to JavaScript under the module name CameraViewManager, splitting work
 * between one shared CaptureCamera instance and individual CameraView views. Calls that need only
 * the device or session go straight to the CaptureCamera and resolve their promise at once. Calls
 * that need a view take a React view tag, wrap the work in a UIBlock and queue it on the
 * UIManagerModule, so the tag is resolved to a view only when that block runs. Photo results come
 * back through an ImageCaptureCallback and are converted to React maps before the promise
 * resolves.
 */
package to.hover.android.app

import android.content.pm.PackageManager
import android.util.Log
import android.widget.Toast
import app.capture.camera.CaptureCamera
import app.capture.guidance.CaptureCompletion
import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod
import com.facebook.react.bridge.ReadableMap
import com.facebook.react.bridge.WritableMap
import com.facebook.react.uimanager.NativeViewHierarchyManager
import com.facebook.react.uimanager.UIBlock
import com.facebook.react.uimanager.UIManagerModule
import java.io.PrintWriter
import java.io.StringWriter
import to.hover.capture.camera.ar.NotYetAvailableException
import to.hover.capture.camera.output.ImageCaptureCallback
import to.hover.capture.camera.output.ImageCaptureError
import to.hover.capture.camera.output.ImageCaptureResult
import to.hover.capture.camera.ui.CameraView

class ReactCameraModule(private val reactContext: ReactApplicationContext) :
    ReactContextBaseJavaModule(reactContext) {

    /**
     * Fetched once per module through getInstance with the React context; every method here that
     * does not need a view uses this same instance.
     */
    private val captureSDK: CaptureCamera = CaptureCamera.getInstance(reactContext)

    override fun getName(): String {
        return REACT_IMPORT
    }

    /**
     * When the block runs, the tag is resolved and cast to CameraView, so a tag that belongs to
     * any other view type throws ClassCastException.
     */
    class CameraViewBlock(private val viewId: Int, private val action: (CameraView) -> Unit) :
        UIBlock {
        override fun execute(nativeViewHierarchyManager: NativeViewHierarchyManager) {
            val view = nativeViewHierarchyManager.resolveView(viewId) as CameraView
            action.invoke(view)
        }
    }

    /**
     * Hands the target path and callback to the resolved view; the caller's promise settles only
     * when that callback is invoked.
     */
    class TakePhotoBlock(
        private val viewId: Int,
        private val path: String?,
        private val cb: ImageCaptureCallback
    ) : UIBlock {
        override fun execute(nativeViewHierarchyManager: NativeViewHierarchyManager) {
            val view = nativeViewHierarchyManager.resolveView(viewId) as CameraView
            view.setCaptureCallback(path, cb)
        }
    }

    /**
     * Resolves the promise with the view's isActive value, read when the UI block runs rather than
     * when the call arrives.
     */
    class CameraFlashBlock(private val viewId: Int, private val promise: Promise) : UIBlock {
        override fun execute(nativeViewHierarchyManager: NativeViewHierarchyManager) {
            val view = nativeViewHierarchyManager.resolveView(viewId) as CameraView
            promise.resolve(view.isActive)
        }
    }

    /*
     * Perform an action on the given Camera view.
     * */
    private fun doCameraAction(viewId: Int, action: (CameraView) -> Unit) {
        // If the UIManagerModule is not available, nothing is queued and the action never runs.
        val uiManager = reactContext.getNativeModule(UIManagerModule::class.java) ?: return
        uiManager.addUIBlock(CameraViewBlock(viewId, action))
    }

    @ReactMethod
    @Throws(
        PackageManager.NameNotFoundException::class,
        NotYetAvailableException::class
    )
    fun enableARSimulation(enabled: Boolean, promise: Promise) {
        captureSDK.setArEnabled(enabled)
        promise.resolve(true)
    }

    @ReactMethod
    fun endCaptureSession(
        promise: Promise
    ) {
        captureSDK.endCaptureSession()
        promise.resolve(true)
    }

    @ReactMethod
    fun getDeviceCapability(promise: Promise) {
        val isArSupported = captureSDK.isArSupported()
        // The feature level's toString is lowercased, so JavaScript receives denseMode as a
        // lowercase string next to the boolean ar flag.
        val denseMode = captureSDK.getFeatureLevel().toString().toLowerCase()
        val res = Arguments.createMap()
        res.putBoolean("ar", isArSupported)
        res.putString("denseMode", denseMode)
        promise.resolve(res)
    }

    @ReactMethod
    fun getIsFlashAvailable(viewId: Int, promise: Promise) {
        val uiManager = reactContext.getNativeModule(UIManagerModule::class.java) ?: return
        uiManager.addUIBlock(CameraFlashBlock(viewId, promise))
    }

    @ReactMethod
    fun takePhoto(viewId: Int, path: String?, options: ReadableMap?, promise: Promise) {
        // Both paths resolve the promise; a failure resolves with an error map instead of
        // rejecting, so callers must check for the error key.
        val cb: ImageCaptureCallback = object : ImageCaptureCallback {
            override fun onCaptureFailed(error: ImageCaptureError) {
                handleCameraError(error, promise)
            }

            override fun onCaptureSucceeded(result: ImageCaptureResult) {
                val res = handleTakePhotoSuccess(result)
                promise.resolve(res)
            }
        }

        val uiManager = reactContext.getNativeModule(UIManagerModule::class.java) ?: return
        uiManager.addUIBlock(TakePhotoBlock(viewId, path, cb))
    }

    private fun getStackTrace(e: Exception): String {
        val sw = StringWriter()
        val pw = PrintWriter(sw)
        e.printStackTrace(pw)
        return sw.toString()
    }

    /**
     * Logs the message, shows a long toast, then resolves with a map whose only key is error,
     * holding the full stack trace text from getStackTrace.
     */
    private fun handleCameraError(e: Exception, promise: Promise) {
        Log.e(TAG, "Exception in takePhoto(): " + e.message)
        Toast.makeText(reactContext, "Couldn't take photo ", Toast.LENGTH_LONG).show()
        val res = Arguments.createMap()
        val stacktrace = getStackTrace(e)
        res.putString("error", stacktrace)
        promise.resolve(res)
    }

    /**
     * Always sets uuid, uri (the image path), thumbnail and preview, and adds captureCompletion
     * only when the result carries one. For example, a completion listing two images yields
     * minimapItems with two maps, each holding that image's uuid and its minimap position as a
     * double named positionDegrees.
     */
    private fun handleTakePhotoSuccess(res: ImageCaptureResult): ReadableMap {
        val map: WritableMap = Arguments.createMap()
        map.putString("uuid", res.uuid)
        map.putString("uri", res.imagePath)
        map.putString("thumbnail", res.thumbnailPath)
        map.putString("preview", res.previewPath)
        val completion: CaptureCompletion? = res.captureCompletion
        if (completion != null) {
            val captureCompletion = Arguments.createMap()
            captureCompletion.putBoolean("isComplete", completion.isComplete)
            captureCompletion.putBoolean(
                "isSubmittable",
                completion.isSubmittable
            )
            val infoMaps = Arguments.createArray()
            for (info in completion.imageInfo) {
                val id = info.uuid
                val mapPos = info.minimapPos
                val infoMap = Arguments.createMap()
                infoMap.putString("uuid", id)
                infoMap.putDouble("positionDegrees", mapPos.toDouble())
                infoMaps.pushMap(infoMap)
            }
            captureCompletion.putArray("minimapItems", infoMaps)
            map.putMap("captureCompletion", captureCompletion)
        }
        return map
    }

    companion object {
        private const val TAG = "ReactCameraModule"
        private const val REACT_IMPORT = "CameraViewManager"
    }
}
