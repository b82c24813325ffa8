/*
 * Feeds ARCore frames into a dense guidance view model, draws the model's point visualization and
 * debug overlay through an optional renderer, and saves the frames the model selects.
 * dispatchFrame runs processFrame and then the two draw steps. processFrame asks the model whether
 * to keep a frame, then submits it with a per-frame DenseFrameData and may start a freeze-frame
 * animation for user captures. Kept frames come back as save packages on the model's frameFlow. A
 * loop started in onInitialized drains that flow, writes each package to disk and reports it
 * either as a user capture result or to the guidance delegate.
 */
package to.hover.capture.camera.ui

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Matrix
import android.location.Location
import android.view.Gravity
import android.widget.FrameLayout
import app.capture.guidance.DenseGuidanceViewModel
import app.capture.guidance.DenseGuidanceViewModel.SavePackage
import app.capture.guidance.GuidanceMode
import app.camera.imaging.FpsCounter
import app.camera.imaging.LogLevel
import app.camera.imaging.transposeMatrix
import kit.capture.sdk.imaging.bitmap.BitmapUtils
import java.io.File
import java.io.IOException
import java.util.concurrent.atomic.AtomicBoolean
import javax.microedition.khronos.egl.EGLConfig
import javax.microedition.khronos.opengles.GL10
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import to.hover.capture.camera.ar.ARCapture.Image
import to.hover.capture.camera.ar.ArPoints
import to.hover.capture.camera.ar.ArUtils
import to.hover.capture.camera.ar.NotYetAvailableException
import to.hover.capture.camera.output.FileCaptureListener
import to.hover.capture.camera.output.ImageCaptureResult
import to.hover.capture.camera.output.OrientationListener
import to.hover.capture.camera.ui.render.DenseGuidanceRenderer
import to.hover.capture.core.sensor.ThermalState
import to.hover.capture.core.sensor.ThermalStateProvider
import to.hover.capture.core.sensor.ThermalStateProviderImpl
import to.hover.capture.denseguidance.PointVisualization
import to.hover.capture.edlines.EDLines
import kotlin.math.max
import kotlin.math.min

class DenseGuidanceCameraView(context: Context) : ARCoreCameraView(context) {

    private var guidanceDelegate: FileCaptureListener? = null
    /**
     * Stored so a mode set before onInitialized can be applied then; DISABLED also turns off the
     * photo animation, the FPS ticks and dense point drawing.
     */
    private var denseGuidanceMode: GuidanceMode = GuidanceMode.DISABLED
    /**
     * Together with showDenseDebugOverlay this is read in onSurfaceCreated to decide whether a
     * renderer exists, so while the renderer is null the draw steps have nowhere to send their
     * output.
     */
    private var showDensePoints: Boolean = false
    private var showDenseDebugOverlay: Boolean = false
    private var showTakePhotoAnimation: Boolean = true

    private var renderer: DenseGuidanceRenderer? = null
    private lateinit var guidanceViewModel: DenseGuidanceViewModel
    private var freezeImageView: FreezeFrameView? = null
    private lateinit var thermalStateProvider: ThermalStateProvider

    // Debug overlay
    private lateinit var debugOverlay: Bitmap

    /**
     * Stays null until addOutputListener is called, so ticking it is skipped until then.
     */
    private var frameTicker: FpsCounter? = null
    /**
     * Ticked once per accepted frame while guidance is not DISABLED, and logs through the callback
     * it is given.
     */
    private val processingFpsCounter = FpsCounter(30) { avgCount, fps ->
        log(LogLevel.DEBUG, "DG_Processing_FPS", "DG processing loop FPS average of $avgCount rounds, $fps")
    }

    // ── Init ──

    override fun onInitialized() {
        val scope = viewLifecycleScope
        // The cast throws if the session manager hands back any other view model type.
        guidanceViewModel = arSessionManager.getGuidanceViewModel() as DenseGuidanceViewModel
        // Applies a mode that may have been set before initialization.
        guidanceViewModel.setMode(denseGuidanceMode)

        thermalStateProvider = ThermalStateProviderImpl(context.applicationContext, viewLifecycleOwner)
        thermalStateProvider.thermalState.observe(viewLifecycleOwner) { state ->
            log(LogLevel.DEBUG, "ThermalTracking", "ThermalState, $state")
        }

        // Save packages are handled one at a time in arrival order. The loop suspends on receive,
        // so a slow save holds back the next package; a failed save does not end the loop.
        scope.launchWhenCreated {
            while (true) {
                val pkg = guidanceViewModel.frameFlow.receive()
                try {
                    onSaveCapture(pkg)
                } catch (e: IOException) {
                    // Only IOException is caught here. User captures report it to the caller, and
                    // background saves just log it.
                    if (pkg.isUserCapture) deliverFailure(e) else log(LogLevel.ERROR, "DenseGuidanceCameraView", "Error saving capture", e)
                }
            }
        }
    }

    override fun onSurfaceCreated(gl: GL10?, config: EGLConfig?) {
        super.onSurfaceCreated(gl, config)

        // Renderer is only needed for dense points or the debug overlay
        if (showDensePoints || showDenseDebugOverlay) {
            renderer = DenseGuidanceRenderer()
        }
        // Skipped when neither dense points nor the debug overlay were enabled at surface
        // creation.
        renderer?.init(context)

        // Posted because the view has to be added on the UI thread rather than the GL thread, and
        // previewSize must be set by then.
        post { createFreezeImageView() }
    }

    override fun onSurfaceChanged(gl: GL10?, width: Int, height: Int) {
        super.onSurfaceChanged(gl, width, height)
        renderer?.resize(width, height)
    }

    override fun addOutputListener(count: Int, listener: OrientationListener?) {
        // Each call replaces the previous counter, so only the last listener gets count and fps.
        frameTicker = FpsCounter(count) { rounds, fps ->
            listener?.onOrientationChanged(rounds, fps)
        }
    }

    // ── ARCoreCameraView hooks ──

    @Throws(NotYetAvailableException::class)
    override fun dispatchFrame(data: ARFrameData, userCapturePending: AtomicBoolean) {
        // If processFrame throws NotYetAvailableException, both draw steps are skipped for this
        // frame.
        processFrame(data, userCapturePending)
        drawDensePoints()
        drawDebugOverlay()
    }

    override fun onBeforeDraw() {
        renderer?.release()
    }

    // ── Public setters ──

    override fun setDenseGuidanceDelegate(delegate: FileCaptureListener?) {
        guidanceDelegate = delegate
    }

    override fun setDenseGuidanceMode(mode: GuidanceMode) {
        denseGuidanceMode = mode
        log(LogLevel.DEBUG, "DenseGuidanceCameraView", "DenseGuidanceMode, $denseGuidanceMode")
        // The mode may be set before onInitialized; it is kept in the field and applied there.
        if (::guidanceViewModel.isInitialized) {
            guidanceViewModel.setMode(denseGuidanceMode)
        }
    }

    override fun setShowDensePoints(showDensePoints: Boolean) {
        this.showDensePoints = showDensePoints
    }

    override fun setShowDenseDebugOverlay(showDenseDebugOverlay: Boolean) {
        this.showDenseDebugOverlay = showDenseDebugOverlay
    }

    override fun setShowTakePhotoAnimation(showTakePhotoAnimation: Boolean) {
        this.showTakePhotoAnimation = showTakePhotoAnimation
    }

    // ── Frame processing ──

    @Throws(NotYetAvailableException::class)
    private fun processFrame(data: ARFrameData, userCapturePending: AtomicBoolean) {
        // Start frame if guidance enabled
        val timestamp = if (guidanceViewModel.isEnabled) {
            guidanceViewModel.startFrame(
                width = data.imageWidth,
                height = data.imageHeight,
                transform = ArUtils.poseToDoubles(data.cameraPose),
                intrinsics = toDoubleMatrix(data.cvImage.intrinsics)
            )
        } else 0L

        // The pending flag is cleared only after the model accepts a frame, so a rejected frame
        // leaves the user request pending for a later frame.
        val isUserCapture = userCapturePending.get()
        // Falls back to NONE until the thermal LiveData has produced a value.
        val thermalState = thermalStateProvider.thermalState.value ?: ThermalState.NONE

        val decision = guidanceViewModel.decideGuidance(timestamp, isUserCapture, thermalState)
        if (!decision) return

        val rgbImg = data.cameraImage.bitmap

        if (isUserCapture) userCapturePending.set(false)

        // The "dense_data" key must match the one onSaveCapture reads with a non-null cast.
        val metadata = mapOf("dense_data" to buildFrameData(data))
        guidanceViewModel.submitFrame(timestamp, rgbImg, data.extraData.orientationDegrees, isUserCapture, metadata)

        if (denseGuidanceMode != GuidanceMode.DISABLED) {
            if (isUserCapture && showTakePhotoAnimation) {
                handlePhotoAnimation(rgbImg)
            }
            frameTicker?.tick()
            processingFpsCounter.tick()
        }
    }

    private fun drawDensePoints() {
        if (showDensePoints && denseGuidanceMode != GuidanceMode.DISABLED) {
            val result = guidanceViewModel.getPointVisualization()
            if (result != null) drawGuidance(result)
        }
    }

    private fun drawGuidance(result: PointVisualization) {
        val display = computeDisplayPoints(result) ?: return
        renderer?.setPoints(display.first, display.second)
    }

    private fun drawDebugOverlay() {
        if (!showDenseDebugOverlay) return
        // Throws if the preview size is not yet known.
        val size = previewSize!!
        if (!::debugOverlay.isInitialized || debugOverlay.width != size.width || debugOverlay.height != size.height) {
            debugOverlay = Bitmap.createBitmap(size.width, size.height, Bitmap.Config.ARGB_8888)
        }
        // The model draws into the overlay bitmap using the current display-to-camera rotation.
        guidanceViewModel.fillDebugBuffer(debugOverlay, displayToCamRotations)
        renderer?.setDebugBitmap(debugOverlay)
    }

    // ── Save capture ──

    private suspend fun onSaveCapture(pkg: SavePackage) {
        // With no output path the package is dropped and no result or failure is delivered.
        val outputFolder = getUserCapturePath() ?: return
        val uuid = pkg.uuid
        val bitmap = pkg.bitmap
        val captureRotation = pkg.captureRotation
        val isUserCapture = pkg.isUserCapture
        // Relies on processFrame having stored a DenseFrameData under this key.
        val metadata = pkg.metadata["dense_data"]!! as DenseFrameData

        val outputFile = File(outputFolder)

        // File and session work run on the IO dispatcher. An IOException thrown here propagates to
        // the receive loop in onInitialized.
        val saveFile = withContext(Dispatchers.IO) {
            val savedFile = ArUtils.saveBitmap(
                bitmap, context.applicationContext, outputFolder, uuid, captureRotation,
                metadata.focalLength, metadata.location, metadata.azimuthDegrees,
                shouldSaveToGallery, galleryAlbum
            )

            val completion = pkg.captureCompletion
            val ready = metadata.cvImage.copy(
                identifier = uuid,
                CCCComplete = completion?.isComplete ?: false,
                CCCSubmittable = completion?.isSubmittable ?: false,
                userInitiated = isUserCapture
            )
            arSessionManager.withSession { session ->
                session.saveCapture(outputFile, ready, denseGuidanceMode)
                session.attachPointSource(uuid, metadata.cameraPose)
            }

            return@withContext savedFile
        }

        if (isUserCapture) {
            // The same saved path is passed for all three path arguments.
            deliverResult(ImageCaptureResult(uuid, saveFile.absolutePath, saveFile.absolutePath, saveFile.absolutePath, pkg.captureCompletion))
        } else {
            // Background captures go to the delegate and are silently skipped if none is set.
            guidanceDelegate?.onFileCaptured(saveFile)
        }
    }

    // ── Helpers ──

    private fun computeDisplayPoints(result: PointVisualization): Pair<FloatArray, FloatArray>? {
        val width = previewSize?.width ?: 0
        val height = previewSize?.height ?: 0
        // Returns null, so nothing is drawn, until the preview has a size.
        if (width == 0 || height == 0) return null
        if (result.points2d.isEmpty()) return null

        val rot = displayToCamRotationDegrees.toFloat()
        // Points are normalized pairs, so they rotate about (0.5, 0.5). For example, with 90
        // degrees (1, 0.5) maps to (0.5, 1), and with a 1080 by 1920 preview the loop below turns
        // that into (540, 1920).
        val mapped = if (rot != 0f) {
            val src = result.points2d
            val dst = FloatArray(src.size)
            Matrix().apply { postRotate(rot, 0.5f, 0.5f) }.mapPoints(dst, src)
            dst
        } else {
            // Without rotation the visualization's own array is used, so the scaling below writes
            // into it.
            result.points2d
        }
        for (i in mapped.indices) {
            // Even indices are x and scale by width; odd indices are y and scale by height.
            mapped[i] = if (i % 2 == 0) mapped[i] * width else mapped[i] * height
        }
        // Depth values are passed through unchanged alongside the pixel coordinates.
        return Pair(mapped, result.absDepth)
    }

    private fun createFreezeImageView() {
        // The surface can be created again, so any earlier freeze view is removed first.
        freezeImageView?.let { removeView(it) }
        val imageView = FreezeFrameView(context)
        addGlView(
            imageView,
            FrameLayout.LayoutParams(previewSize!!.width, previewSize!!.height, Gravity.CENTER)
        )
        // Keeps the freeze view drawn above the GL content.
        imageView.z = 10f
        freezeImageView = imageView
    }

    private fun handlePhotoAnimation(originalBitmap: Bitmap) {
        // Runs on the view's lifecycle scope so the frame loop is not held up by rotation, blur
        // and line detection.
        viewLifecycleScope.launch {
            val rotation = displayToCamRotationDegrees

            val freezeBitmap = if (rotation != 0) {
                withContext(Dispatchers.Default) {
                    BitmapUtils.rotate(originalBitmap, rotation)
                }
            } else {
                originalBitmap
            }

            // Throws if the posted createFreezeImageView has not run yet.
            val halfLongSide = max(freezeImageView!!.width, freezeImageView!!.height) / 2
            val halfShortSide = min(freezeImageView!!.width, freezeImageView!!.height) / 2
            val blurBitmap = withContext(Dispatchers.Default) {
                // Blur works on the unrotated original and receives the rotation itself, rather
                // than using freezeBitmap.
                BitmapUtils.blur(originalBitmap, halfLongSide, halfShortSide, rotation)
            }

            // The frozen image is shown before line detection finishes, and the lines fade in over
            // it afterwards.
            freezeImageView?.setFreezeImage(freezeBitmap)

            val lines = withContext(Dispatchers.Default) {
                EDLines.detectLines(blurBitmap).map {
                    BlurredLinesView.LineSegment(it.startX, it.startY, it.endX, it.endY)
                }
            }
            freezeImageView?.fadeOutLines(lines, lineScale = 2)
        }
    }

    private fun buildFrameData(data: ARFrameData): DenseFrameData {
        return DenseFrameData(data.cvImage, data.cameraPose, data.extraData.location, data.extraData.azimuthDegrees, data.focalLength)
    }

    private fun toDoubleMatrix(matrix: Array<FloatArray>): DoubleArray {
        val rowMajorMatrix = FloatArray(9)
        // Flattens row by row, so index i reads matrix[i/3][i%3]; for example, index 5 reads row
        // 1, column 2. The result then goes to transposeMatrix.
        for (i in 0 until 9) {
            rowMajorMatrix[i] = matrix[i/3][i%3]
        }
        return transposeMatrix(rowMajorMatrix)
    }

    // ── Data classes ──

    private data class DenseFrameData(
        val cvImage: Image,
        val cameraPose: ArPoints,
        val location: Location?,
        val azimuthDegrees: Int,
        val focalLength: Float
    )

}
