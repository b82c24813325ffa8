/*
 * Shows a CameraX back-camera preview inside a FrameLayout and implements CameraController for
 * still capture. setup must run first: it stores the lifecycle scope, the sensors and the
 * file-permission flag. On the preview's first layout it can fetch the ProcessCameraProvider and
 * bind Preview and ImageCapture to the owner's lifecycle. setCaptureCallback is the capture entry
 * point: it moves work onto the main thread, keeps one request waiting until binding succeeds or
 * fails, then saves the photo to a file, processes it on the IO dispatcher with location and
 * azimuth, and reports through ImageCaptureCallback. Flash and pinch-zoom settings live in fields
 * and are applied to the bound use case or camera once one exists.
 */
package to.hover.capture.camera.ui

import android.content.Context
import android.graphics.RectF
import android.util.Size
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.ScaleGestureDetector
import android.view.View
import android.widget.FrameLayout
import androidx.camera.core.AspectRatio
import androidx.camera.core.Camera
import androidx.camera.core.CameraSelector
import androidx.camera.core.ImageCapture
import androidx.camera.core.ImageCaptureException
import androidx.camera.core.Preview
import androidx.camera.core.SurfaceRequest
import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.camera.view.PreviewView
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import app.capture.camera.CameraController
import app.capture.camera.FlashMode
import app.capture.camera.core.R
import app.camera.imaging.ConsoleLogger
import app.camera.imaging.getOrCreateFile
import app.camera.imaging.hasFlash
import app.camera.imaging.isMainThread
import app.camera.imaging.mapRectToRect
import app.camera.imaging.processCapturedPhoto
import app.camera.imaging.resizePhoto
import app.camera.imaging.toCaptureOutput
import java.io.File
import java.util.concurrent.Executor
import kotlin.math.max
import kotlin.math.min
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.asExecutor
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import to.hover.capture.camera.output.ImageCaptureCallback
import to.hover.capture.camera.output.ImageCaptureError
import to.hover.capture.camera.sensor.LocationAzimuthProvider
import to.hover.capture.core.sensor.MotionManager

class CameraXView(context: Context) : FrameLayout(context), CameraController {

    /**
     * Stays false until setup has finished. While false, setCaptureCallback fails immediately,
     * even when called off the main thread.
     */
    private var setUpDone: Boolean = false

    private var permissionsGranted: Boolean = false
    private var saveToGallery: Boolean = false
    private var galleryAlbumName: String? = null
    /**
     * Starts true, so captured files are passed through resizePhoto to 1920x1440 before processing
     * unless a caller turns this off.
     */
    private var reducedImgRes: Boolean = true

    private var enablePinchToZoom: Boolean = false
    /**
     * Stays null until binding succeeds, so touch events and zoom resets do nothing before then.
     */
    private var pinchZoomListener: PinchZoomListener? = null

    /**
     * Runs CameraX callbacks (provider future, transformation info, image-saved) on the main
     * thread, where this view's fields are read and written.
     */
    private val executor: Executor = Dispatchers.Main.asExecutor()
    /**
     * Set in setup from the owner's lifecycleScope, which runs on the main dispatcher.
     * Off-main-thread capture requests and capture results are posted here.
     */
    private lateinit var coroutineScope: CoroutineScope
    private lateinit var locationListener: LocationAzimuthProvider
    private lateinit var motionManager: MotionManager

    private var previewSize: Size? = null
    /**
     * Inflated with attachToRoot false so the cast gets the PreviewView itself; init then adds it
     * as this layout's child.
     */
    private val previewView: PreviewView =
            LayoutInflater.from(context).inflate(R.layout.view_camera_preview, this, false) as PreviewView

    // CameraX
    private var preview: Preview? = null
    private var imageCapture: ImageCapture? = null
    private val flashAvailable: Boolean = hasFlash(context)
    /**
     * Must stay below flashAvailable: property initializers run in declaration order, so moved
     * above it isActive() would read false and the mode would always start OFF.
     */
    private var flashMode: FlashMode = if (isActive) { FlashMode.AUTO } else { FlashMode.OFF }

    /**
     * Becomes true only after bindToLifecycle returns. Until then, captures are stored in
     * pendingCapture or fail with bindError.
     */
    private var bound = false
    /** Why binding failed; captures asked for after that fail with it instead of waiting. */
    private var bindError: Exception? = null

    /**
     * Fallback target used by setCaptureCallback when the caller passes a null path.
     */
    private var captureDir: String? = null
    /**
     * Holds at most one request made before binding finished. A later request made before binding
     * replaces the stored one.
     */
    private var pendingCapture: PendingCapture? = null

    init {
        addView(previewView)
    }

    override fun setGalleryAlbumName(albumName: String?) {
        galleryAlbumName = albumName
    }

    override fun setEnableReducedImgRes(enabled: Boolean) {
        reducedImgRes = enabled
    }

    override fun setSaveToGallery(enabled: Boolean) {
        saveToGallery = enabled
    }

    /**
     * Gallery saving needs both the caller's setting and the file permission passed to setup;
     * either one false turns it off.
     */
    private val shouldSaveToGallery: Boolean
        get() = (permissionsGranted) && saveToGallery

    override fun setEnablePinchToZoom(enabled: Boolean) {
        // Zoom is reset to the minimum only when pinch-to-zoom goes from enabled to disabled, so
        // repeated calls with false leave the zoom alone.
        if (enablePinchToZoom && !enabled) pinchZoomListener?.resetZoom()
        enablePinchToZoom = enabled
    }

    /**
     * Setup the CameraXView
     *
     * @param bind Whether to bind the use cases once the PreviewView has been laid out.
     * @param filesGranted Whether file permissions were granted
     * @param owner The lifecycle that will dictate the lifecycle of this view
     */
    fun setup(
            bind: Boolean,
            filesGranted: Boolean,
            owner: LifecycleOwner,
            locationListener: LocationAzimuthProvider,
            motionManager: MotionManager
    ) {
        ConsoleLogger.debug("CameraXView", "setup(). Initializing view and checking permissions")
        permissionsGranted = filesGranted
        coroutineScope = owner.lifecycleScope
        this.locationListener = locationListener
        // The preview's display is only reliably available after layout, so binding is postponed
        // until the first layout pass.
        previewView.addOnLayoutChangeListener(
                object : View.OnLayoutChangeListener {
                    override fun onLayoutChange(
                            view: View,
                            l: Int,
                            t: Int,
                            r: Int,
                            b: Int,
                            ol: Int,
                            ot: Int,
                            or: Int,
                            ob: Int
                    ) {
                        // Removing itself on the first callback means later relayouts never
                        // rebind. When bind is false, this callback does nothing else and no
                        // binding happens here.
                        view.removeOnLayoutChangeListener(this)
                        if (bind) {
                            setUpCamera(owner)
                        }
                    }
                }
        )
        this.motionManager = motionManager
        // Set last. takePhoto fails until this flag is true.
        setUpDone = true
    }

    private fun bindCameraUseCases(cameraProvider: ProcessCameraProvider, owner: LifecycleOwner) {
        // If the view has no display yet, the method returns without binding. bound and bindError
        // stay unchanged, so a stored capture keeps waiting.
        val display = previewView.display ?: return
        ConsoleLogger.debug("CameraXView", "Binding CameraX use cases")

        val rotation = display.rotation
        val cameraSelector = CameraSelector.Builder().requireLensFacing(CameraSelector.LENS_FACING_BACK).build()

        // Preview and ImageCapture both use a 4:3 target and the current display rotation, so the
        // framing of the preview matches the saved photo.
        preview = Preview.Builder().setTargetAspectRatio(AspectRatio.RATIO_4_3).setTargetRotation(rotation).build()
        imageCapture =
                ImageCapture.Builder()
                        .setCaptureMode(ImageCapture.CAPTURE_MODE_MINIMIZE_LATENCY)
                        .setTargetRotation(rotation)
                        .setTargetAspectRatio(AspectRatio.RATIO_4_3)
                        .setIoExecutor(Dispatchers.IO.asExecutor())
                        .setFlashMode(toCaptureFlashMode(flashMode, isActive))
                        .build()

        // Each rotation value from motionManager becomes the capture's target rotation, so saved
        // photos follow the device orientation rather than only the display rotation read above.
        motionManager.rotation.observe(owner) { imageCapture?.targetRotation = it }
        // Clears any use cases bound by an earlier call before binding the new pair to the owner.
        cameraProvider.unbindAll()

        try {
            val nextCamera =
                    cameraProvider.bindToLifecycle(
                            owner,
                            cameraSelector,
                            preview,
                            imageCapture
                    )

            previewView.scaleType = PreviewView.ScaleType.FIT_CENTER
            // Wraps the PreviewView's own surface provider. A transformation listener is attached
            // to each surface request before the request is passed on, so previewSize is
            // recomputed whenever the crop or rotation changes.
            preview!!.setSurfaceProvider { surfaceRequest ->
                surfaceRequest.setTransformationInfoListener(executor) { transformInfo ->
                    updatePreviewSize(previewView, transformInfo)
                }
                previewView.surfaceProvider.onSurfaceRequested(surfaceRequest)
            }
            pinchZoomListener = PinchZoomListener(context, nextCamera)
            bound = true
            // Replays a capture that was requested before binding; with bound now true, it goes
            // straight to captureImage.
            applyPendingCapture()
        } catch (exc: Exception) {
            ConsoleLogger.error("CameraXView", "Use case binding failed", exc)
            bindError = exc
            // With bindError set and bound still false, the replayed request, and any later one,
            // fails with this exception.
            applyPendingCapture()
        }
    }

    /**
     * Synchronous failures, from creating the file or starting takePicture, are reported through
     * the same callback as asynchronous capture errors.
     */
    private fun captureImage(
            capture: ImageCapture,
            capturesDir: File,
            callback: ImageCaptureCallback,
            scope: CoroutineScope,
            locationListener: LocationAzimuthProvider,
            executor: Executor) {
        ConsoleLogger.debug("CameraXView", "captureImage()")
        try {
            val photoFile: File = getOrCreateFile(capturesDir)
            val outputOptions = ImageCapture.OutputFileOptions.Builder(photoFile).build()

            capture.takePicture(
                    outputOptions,
                    executor,
                    createCaptureListener(
                            photoFile,
                            callback,
                            scope,
                            locationListener
                    )
            )
        } catch (e: Exception) {
            callback.onCaptureFailed(ImageCaptureError(e))
            ConsoleLogger.error("CameraXView", "Exception in saving image: ${e.message}", e)
        }
    }

    /**
     * The slot is cleared before the request is replayed, so setCaptureCallback starts with an
     * empty slot and can decide again whether to capture, fail or store.
     */
    private fun applyPendingCapture() {
        val pending = pendingCapture ?: return
        pendingCapture = null
        setCaptureCallback(pending.filePath, pending.callback)
    }

    private fun createCaptureListener(
            file: File,
            captureCallback: ImageCaptureCallback,
            scope: CoroutineScope,
            locationListener: LocationAzimuthProvider
    ): ImageCapture.OnImageSavedCallback {
        return object : ImageCapture.OnImageSavedCallback {
            /**
             * Runs on the main executor after CameraX has written the file. The slow resize and
             * processing are moved to Dispatchers.IO, and the result is reported back in scope's
             * context.
             */
            override fun onImageSaved(outputFileResults: ImageCapture.OutputFileResults) {
                ConsoleLogger.debug("CameraXView", "Photo capture succeeded: ${file.absolutePath}")

                scope.launch {
                    try {
                        val capturedImages =
                                withContext(Dispatchers.IO) {
                                    if (reducedImgRes) resizePhoto(file, 1920, 1440)
                                    processCapturedPhoto(
                                            file,
                                            context,
                                            locationListener.getLocation(),
                                            locationListener.getAzimuth(),
                                            shouldSaveToGallery,
                                            galleryAlbumName
                                    )
                                }
                        // Any exception from the resize, the processing or the conversion is
                        // caught below and turned into onCaptureFailed, so the callback receives
                        // exactly one result for a saved image.
                        captureCallback.onCaptureSucceeded(
                                capturedImages.toCaptureOutput()
                        )
                    } catch (e: Exception) {
                        captureCallback.onCaptureFailed(ImageCaptureError(e))
                        ConsoleLogger.error("CameraXView", "Exception in saving image: ${e.message}", e)
                    }
                }
            }

            override fun onError(ex: ImageCaptureException) {
                ConsoleLogger.error("CameraXView", "Photo capture failed: ${ex.message}", ex)
                // Launched in scope so the failure callback runs in the same context as the
                // success path.
                scope.launch { captureCallback.onCaptureFailed(ImageCaptureError(ex)) }
            }
        }
    }

    /**
     * Works out the displayed size of the camera frame inside the view from the crop rect and the
     * sensor rotation, and stores it in previewSize.
     */
    private fun updatePreviewSize(previewView: PreviewView, transformationInfo: SurfaceRequest.TransformationInfo) {
        val cropRect = transformationInfo.cropRect
        val rotationDegrees = transformationInfo.rotationDegrees

        // Uses the crop rect's right and bottom as width and height. For example, a crop of
        // (0,0,4000,3000) at 90 degrees gives 3000 wide by 4000 high, which matches a portrait
        // view.
        val (imageWidth, imageHeight) =
                if (rotationDegrees == 90 || rotationDegrees == 270) {
                    // Swap width and height for 90 or 270 degrees rotation
                    cropRect.bottom to cropRect.right
                } else {
                    cropRect.right to cropRect.bottom
                }

        val srcRect = RectF(0f, 0f, imageWidth.toFloat(), imageHeight.toFloat())
        val destRect = RectF(0f, 0f, previewView.width.toFloat(), previewView.height.toFloat())
        val mappedRect = mapRectToRect(srcRect, destRect)

        previewSize = Size(mappedRect.width().toInt(), mappedRect.height().toInt())
    }

    // Flash
    private fun toCaptureFlashMode(mode: FlashMode, flashAvailable: Boolean): Int =
            if (flashAvailable && mode == FlashMode.AUTO) ImageCapture.FLASH_MODE_AUTO
            else if (flashAvailable && mode == FlashMode.ON) ImageCapture.FLASH_MODE_ON
            else ImageCapture.FLASH_MODE_OFF

    /**
     * Reports whether the device has a flash, as detected when the view was constructed.
     */
    override val isActive: Boolean
        get() = flashAvailable

    private fun setFlashSetting(mode: FlashMode) {
        // Forces OFF on devices without a flash, so the stored mode never claims a flash that
        // cannot fire.
        flashMode = if (!isActive) FlashMode.OFF else mode
    }

    // Methods
    override fun setFlashMode(mode: FlashMode) {
        setFlashSetting(mode)
        // Changes a bound ImageCapture right away. Before binding, only the stored mode changes,
        // and it is read when the use case is built.
        imageCapture?.flashMode = toCaptureFlashMode(flashMode, isActive)
    }

    override fun setCaptureCallback(filePath: String?, captureCallback: ImageCaptureCallback) {
        // Uses the explicit path first, then captureDir, then an empty string, so the blank check
        // below catches both a null path with no directory and a blank path.
        val targetPath = filePath ?: (captureDir ?: "")
        if (targetPath.isBlank()) {
            captureCallback.onCaptureFailed(ImageCaptureError("No capture dir was set"))
            return
        }
        // Off the main thread after setup, the call is posted to the lifecycle scope and starts
        // again on the main thread with the path already resolved. Every later branch therefore
        // runs on the main thread, except the setup failure.
        if (!isMainThread() && setUpDone) {
            coroutineScope.launch { setCaptureCallback(targetPath, captureCallback) }
        } else if (!setUpDone) {
            captureCallback.onCaptureFailed(ImageCaptureError("Setup was never called on CameraXView"))
        } else if (!bound && bindError != null) {
            // A failed bind is reported right away instead of being stored, because no later
            // binding would run the request.
            captureCallback.onCaptureFailed(ImageCaptureError(bindError!!))
        } else if (!bound) {
            // Captured once the use cases have been bound
            pendingCapture = PendingCapture(targetPath, captureCallback)
        } else {
            captureImage(
                    imageCapture!!,
                    File(targetPath),
                    captureCallback,
                    coroutineScope,
                    locationListener,
                    executor
            )
        }
    }

    /**
     * Asks CameraX for its process-wide provider. Binding runs in the future's listener on the
     * main executor, so get() is only called once the future has completed.
     */
    private fun setUpCamera(owner: LifecycleOwner) {
        ConsoleLogger.debug("CameraXView", "setupCamera(). Waiting for CameraProvider")

        val cameraProviderFuture = ProcessCameraProvider.getInstance(context.applicationContext)
        cameraProviderFuture.addListener(
                {
                    val cameraProvider = cameraProviderFuture.get()
                    bindCameraUseCases(cameraProvider, owner)
                },
                executor
        )
    }

    override fun setCaptureDir(filePath: String) {
        captureDir = filePath
    }

    /**
     * Always returns true so the view keeps receiving the rest of each gesture after ACTION_DOWN.
     * Only two-pointer events reach the scale detector.
     */
    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (enablePinchToZoom && event.pointerCount == 2)
                pinchZoomListener?.handleTouchEvent(event)
        return true
    }

    /**
     * Turns pinch gestures into zoom-ratio changes on the given camera. It is created only after
     * binding succeeds.
     */
    private class PinchZoomListener(context: Context, private val camera: Camera) :
            ScaleGestureDetector.SimpleOnScaleGestureListener() {

        private val scaleDetector = ScaleGestureDetector(context, this)

        fun handleTouchEvent(event: MotionEvent): Boolean = scaleDetector.onTouchEvent(event)

        override fun onScale(detector: ScaleGestureDetector): Boolean {
            // With no zoom state published yet, the gesture is ignored and the detector is told
            // the scale was not consumed.
            val zoomState = camera.cameraInfo.zoomState.value ?: return false
            val currentZoomRatio = zoomState.zoomRatio

            // Doubles the pinch sensitivity in both directions
            val scaleFactor =
                    if (detector.scaleFactor > 1f) {
                        // Doubles the change in each direction: a detector factor of 1.1 becomes
                        // 1.2 and 0.9 becomes 0.8. So at a zoom of 2.0, the 1.1 factor asks for
                        // 2.4.
                        1f + (detector.scaleFactor - 1f) * 2
                    } else {
                        1f - (1f - detector.scaleFactor) * 2
                    }

            val newZoomRatio = currentZoomRatio * scaleFactor
            val minZoomRatio = zoomState.minZoomRatio
            val maxZoomRatio = zoomState.maxZoomRatio

            // Clamps into the camera's reported range. A factor below 0.5 doubles to a negative
            // value, so the product is negative and the zoom lands on minZoomRatio.
            val constrainedZoomRatio = min(max(newZoomRatio, minZoomRatio), maxZoomRatio)
            camera.cameraControl.setZoomRatio(constrainedZoomRatio)

            return true
        }

        fun resetZoom() {
            val zoomState = camera.cameraInfo.zoomState.value ?: return
            // Resets to the lowest ratio the camera reports, not to a fixed 1.0.
            camera.cameraControl.setZoomRatio(zoomState.minZoomRatio)
        }
    }

    /**
     * Keeps the resolved target path, so a replay does not look at captureDir again.
     */
    private data class PendingCapture(val filePath: String, val callback: ImageCaptureCallback)
}
