package to.hover.capture.camera.ui

import android.content.Context
import android.graphics.RectF
import android.hardware.camera2.CameraAccessException
import android.opengl.GLES20
import android.opengl.GLSurfaceView
import android.util.Size
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.Toast

import androidx.annotation.CallSuper
import androidx.annotation.WorkerThread
import androidx.core.view.children
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleCoroutineScope
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.OnLifecycleEvent
import androidx.lifecycle.lifecycleScope

import java.io.File
import java.io.IOException
import java.util.UUID
import java.util.concurrent.atomic.AtomicBoolean

import javax.microedition.khronos.egl.EGLConfig
import javax.microedition.khronos.opengles.GL10

import kotlin.math.abs

import app.capture.camera.CameraController
import app.capture.camera.sdk.R
import app.capture.guidance.GuidanceMode
import app.camera.imaging.FpsCounter
import app.camera.imaging.ConsoleLogger
import app.camera.imaging.LogLevel
import app.camera.imaging.LogLevel.DEBUG
import app.camera.imaging.LogLevel.ERROR
import app.camera.imaging.LogSink
import app.camera.imaging.LogUtil
import app.camera.imaging.createPreviewAndThumbnail
import app.camera.imaging.mapRectToRect
import app.camera.imaging.toCaptureOutput

import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import to.hover.capture.camera.ar.ARCapture
import to.hover.capture.camera.ar.ArCameraImage
import to.hover.capture.camera.ar.ArExtraData
import to.hover.capture.camera.ar.ArFrame
import to.hover.capture.camera.ar.ArPoints
import to.hover.capture.camera.ar.ArSessionManager
import to.hover.capture.camera.ar.ArUtils
import to.hover.capture.camera.ar.NotYetAvailableException
import to.hover.capture.camera.ar.ArTrackingState
import to.hover.capture.camera.output.CapturedImageFiles
import to.hover.capture.camera.output.ImageCaptureCallback
import to.hover.capture.camera.output.ImageCaptureError
import to.hover.capture.camera.output.ImageCaptureResult
import to.hover.capture.camera.output.OrientationListener
import to.hover.capture.camera.sensor.LocationAzimuthProvider
import to.hover.capture.camera.ui.render.BackgroundRenderer
import to.hover.capture.camera.ui.render.FrameRenderer
import to.hover.capture.core.sensor.MotionManager

/**
 * Wrapper view around ArSessionManager and its GLSurface
 *
 */
@Suppress("MemberVisibilityCanBePrivate", "MemberVisibilityCanPrivate", "UNUSED_PARAMETER", "ProtectedInFinal",
		"CanBeParameter", "WeakerAccess", "unused", )
open class ARCoreCameraView(context: Context) : FrameLayout(context), LifecycleObserver, CameraController,
		GLSurfaceView.Renderer {

	///////* CORE OBJECTS *///////

	private var denseReportCounter: FpsCounter? = null

	private var recordingPath: String? = null
	private var photoCallback: ((ImageCaptureResult) -> Unit)? = null
	private var playbackPath: String? = null
	private var denseModeActive = false


	/** Lifecycle of the entire Activity that holds this class */
	protected lateinit var activityLifecycle: LifecycleOwner
	/** Lifecycle of the (parent) view holding this class */
	protected lateinit var viewLifecycleOwner: LifecycleOwner
	/** Coroutine scope of the view - use for launching */
	protected lateinit var viewLifecycleScope: LifecycleCoroutineScope
	protected lateinit var locationListener: LocationAzimuthProvider
	protected lateinit var motionManager: MotionManager
	protected var logger: LogSink? = null
	private var glSurfaceView: GLSurfaceView? = null
	protected lateinit var arSessionManager: ArSessionManager

	///////* CALLBACK OBJECTS *///////

	private var permissionsGranted = false
	private var arSessionReady = false
	private var sensorOrientation = 0
	/** Camera orientation relative to display, in degrees through [ArUtils.getDisplayRotation] */
	protected var displayToCamRotationDegrees: Int = 0
		private set
	/** Camera orientation relative to display, in degrees divided by 90 */
	protected var displayToCamRotations: Int = 0
		private set

	///////* USER CAPTURE OBJECTS *///////

	/** Gallery directory to display when saving an image */
	protected var galleryAlbum: String? = null
	private val captureRequested = AtomicBoolean(false)
	/** Whether an image capture is in progress */
	private val captureInProgress = AtomicBoolean(false)
	private val photoPending = AtomicBoolean(false)
	/** The directory to which the last take-picture request saved the image. */
	private var userCapturePath: String? = null
	/** Optional, the callback for the last take-picture request */
	private var userCaptureCallback: ImageCaptureCallback? = null

	/** The directory where to store the captured images and augmented point clouds. */
	private var captureDir: String? = null
	private var galleryAllowed = false
	private var saveToGallery = false

	///////* DISPLAY OBJECTS *///////

	/** Size of the camera images reported by the AR session */
	protected var imageSize: Size? = null

	/** The size of the surface view renderer of frames */
	protected var previewSize: Size? = null

	private val frameRenderer = FrameRenderer(context)
	private val backgroundRenderer = BackgroundRenderer()

	/** Calculates the display frame rate by counting the drawn frames */
	private val fpsCounter = FpsCounter(150) { rounds, fps ->
		log(DEBUG, "AR_UI_FPS", "OpenGL display FPS average of $rounds rounds, $fps")
	}

	protected data class ARFrameData(
		val cameraImage: ArCameraImage,
		val imageWidth: Int,
		val imageHeight: Int,
		val focalLength: Float,
		val cvImage: ARCapture.Image,
		val cameraPose: ArPoints,
		val extraData: ArExtraData,
	)

	/** Manually run layout pass on the view to resize GLSurfaceView after a GLSurfaceView resize */
	private val layoutRunnable = Runnable {
		/**
		 * Re-measuring with EXACTLY specs at the current size applies the new child's params
		 * without waiting for the parent to request a layout.
		 */
		measure(View.MeasureSpec.makeMeasureSpec(this.width, MeasureSpec.EXACTLY),
			View.MeasureSpec.makeMeasureSpec(this.height, MeasureSpec.EXACTLY),
		)
		layout(this.left, this.top, this.right, this.bottom)
	}


	/**
	 * Completes the initialization with the objects this view depends on; done once in the host
	 * fragment or activity
	 */
	fun initializeView(cameraPermissionsGranted: Boolean, allowGallery: Boolean,
										 viewLifecycleOwner: LifecycleOwner, activityLifeCycleOwner: LifecycleOwner,
										 locationListener: LocationAzimuthProvider,
										 motionManager: MotionManager, arSessionManager: ArSessionManager) {
		logger = arSessionManager.getLogSink()
		log(DEBUG, AR_UI_LOG_TAG, "setup(). Initializing view and checking permissions")
		permissionsGranted = cameraPermissionsGranted
		galleryAllowed = allowGallery
		activityLifecycle = activityLifeCycleOwner
		this.viewLifecycleOwner = viewLifecycleOwner
		viewLifecycleScope = viewLifecycleOwner.lifecycleScope
		this.locationListener = locationListener
		this.motionManager = motionManager
		this.arSessionManager = arSessionManager

		// Listen to lifecycle events
		viewLifecycleOwner.lifecycle.addObserver(this)

		// Subclass goodies
		onInitialized()
	}

	///////* ARCOREVIEW METHODS *///////

	/** Subclass override for any additional initialization and subclass-specific items to setup */
	open fun onInitialized() {}

	protected fun log(level: LogLevel, tag: String, message: String, e: Throwable? = null) {
		LogUtil.log(logger, level, tag, message, e)
	}

	/**
	 * Pauses the frame renderer and releases the GLSurface
	 */
	private fun releaseGlSurface() {
		// The renderer and view are paused before the view is detached. A fresh GLSurfaceView is
		// created on every resume, so the reference is dropped.
		frameRenderer.onPause()
		glSurfaceView?.onPause()
		// This removes every child, so hasGlSurfaceChild returns false afterwards.
		removeAllViews()
		glSurfaceView = null
	}

	/**
	 * These lifecycle hooks follow the view lifecycle registered in initializeView, not the
	 * activity lifecycle.
	 */
	@OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
	open fun pause() {
		log(DEBUG, AR_UI_LOG_TAG, "pause(). stopping AR Session and GL Surface rendering")
		releaseGlSurface()
	}

	@OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
	open fun destroy() {
		log(DEBUG, AR_UI_LOG_TAG, "destroy(). dropping variables")
		// Dropping the callback means no result reaches the old caller after destroy.
		userCaptureCallback = null
	}

	///////* START AND STOP AR SESSION */////////////////////////////////////////////////////

	@OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
	@Throws(CameraAccessException::class)
	open fun resume() {
		log(DEBUG, AR_UI_LOG_TAG,"resume(). starting AR Session and GL Surface rendering if possible")
		startArSession()
	}

	/**
	 * Starts the ARCore session
	 */
	@Throws(CameraAccessException::class)
	private fun startArSession() {
		// ARCore requires camera permission to operate
		if (permissionsGranted) {
			// In case the user rotated the device, before we created a tracker
			updateRotations()
			// Tell the manager to start
			val result = arSessionManager.resumeSession(this, activityLifecycle, playbackPath, recordingPath)
			// arSessionReady gates both onDrawFrame and capture requests.
			arSessionReady = result is ArSessionManager.Result.Success
			if (result is ArSessionManager.Result.Failure) {
				val errorMessage = result.userMessage
				// A toast appears only when the failure carries a non-blank message.
				if (!errorMessage.isNullOrBlank()) {
					Toast.makeText(context, result.userMessage, Toast.LENGTH_SHORT).show()
				}
			}
			// Then configure the view
			arSessionManager.withSession { session ->
				imageSize = session.captureSize
				// The GL view is created only when withSession runs its block. Otherwise
				// glSurfaceView stays null and the resume calls below do nothing to it.
				createGlSurface(session.previewSize)
			}

			glSurfaceView?.onResume()
			frameRenderer.onResume()
		}
	}

	/** Creates and initializes the GL Surface [glSurfaceView] */
	private fun createGlSurface(size: Size) {
		val glView = GLSurfaceView(context)
		glSurfaceView = glView
		setup(glView) // Everything will be rendering from this GLSurface view
		// Before the first layout the width and height are 0, and the layout params need them, so
		// adding the view waits for a layout change.
		if (this.width > 0 && this.height > 0) {
			val glParams = createPreviewLayoutParams(size)
			addGlView(glSurfaceView, glParams)
		} else {
			addOnLayoutChangeListener(object : View.OnLayoutChangeListener {
				override fun onLayoutChange(view: View, oldLeft: Int, oldTop: Int, oldRight: Int,
						oldBottom: Int, left: Int, top: Int, right: Int, bottom: Int) {
					// The listener is removed first so it runs once, even if another layout
					// follows.
					view.removeOnLayoutChangeListener(this)
					if (!hasGlSurfaceChild()) {
						val glParams = createPreviewLayoutParams(size)
						// Posting defers the addView until the current layout pass has finished.
						post {
							// The check is repeated because another path may have added a
							// GLSurfaceView before the post runs.
							if (!hasGlSurfaceChild()) {
								addGlView(glSurfaceView, glParams)
							}
						}
					}
				}
			})
		}
	}

	/**
	 * Requests a photo to be taken and saved.
	 *
	 * @param dirPath  the directory to save the photo in; falls back to the capture dir
	 * @param captureCallback called when the capture succeeded or failed
	 */
	override fun setCaptureCallback(dirPath: String?, captureCallback: ImageCaptureCallback) {
		log(DEBUG, AR_UI_LOG_TAG, "takePhoto() requested")
		// With neither a path nor a capture dir, the empty string makes validateCaptureRequest
		// fail with "No capture dir was set".
		val finalDir = dirPath ?: captureDir ?: ""
		// Redirect logger to log photo metadata
		logger?.setOutput(finalDir, "capture_logs.csv")
		// Check cam state and start the capture
		if (validateCaptureRequest(finalDir, captureCallback)) {
			startCapture(finalDir, captureCallback)
		}
	}

	private fun validateCaptureRequest(dir: String?, callback: ImageCaptureCallback): Boolean {
		if (dir.isNullOrBlank()) {
			// The failure callback fires, and `let` turns its result into false.
			return callback.onCaptureFailed(ImageCaptureError("No capture dir was set")).let { false }
		}
		if (!arSessionReady) {
			val errorMessage = context.getString(R.string.arcore_take_photo_not_ready)
			return callback.onCaptureFailed(ImageCaptureError(errorMessage)).let { false }
		}
		return true
	}

	@CallSuper
	protected open fun startCapture(imageDir: String, captureCallback: ImageCaptureCallback) {
		// Only one capture runs at a time. The flag is cleared only in deliverResult, so a second
		// request fails until the first result is delivered.
		if (captureInProgress.compareAndSet(false, true)) {
			// The next frame's acquireFrame block consumes this flag with getAndSet(false), so
			// exactly one frame is marked as capture-pending.
			captureRequested.set(true)
			userCapturePath = imageDir
			userCaptureCallback = captureCallback
			photoPending.set(true) // make the next frame take and save a photo
		} else {
			captureCallback.onCaptureFailed(ImageCaptureError("Capturing photo already"))
		}
	}

	/** Subclass hook for processing each frame; by default takes a pending photo */
	@WorkerThread @CallSuper
	@Throws(NotYetAvailableException::class)
	protected open fun dispatchFrame(data: ARFrameData, userCapturePending: AtomicBoolean) {
		takeSinglePhotoIfNeeded(data)
	}

	/** Takes and saves a photo from the given frame when one is pending */
	@Throws(NotYetAvailableException::class)
	private fun takeSinglePhotoIfNeeded(data: ARFrameData) {
		if (!photoPending.get()) return
		// The bitmap is read here on the GL thread because delegateFrame closes the camera image
		// as soon as dispatchFrame returns, before the coroutine below runs.
		val bitmapImage = data.cameraImage.bitmap
		val focalLength = data.focalLength
		val captureId = UUID.randomUUID().toString()
		val cvImage = data.cvImage.copy(identifier = captureId) // Backup to use in the delayed coroutine
		// Do the job in a different thread to free this for the next frame rendering
		// Drop the signal before dispatching to prevent from taking more than one picture at a time
		photoPending.getAndSet(false)
		// The lifecycle scope runs deliverResult on the main thread and cancels the save if the
		// view lifecycle is destroyed; a failed save is reported through deliverFailure.
		viewLifecycleScope.launch(CoroutineExceptionHandler { _, e -> deliverFailure(e) }) {
			val result = withContext(Dispatchers.IO) {
				val finalContext = context.applicationContext
				// 1. Write the image to disk and create the preview and the thumbnail for it
				val capturedImage = ArUtils.saveBitmap(
					bitmap = bitmapImage,
					context = finalContext,
					dirPath = getUserCapturePath()!!,
					fileName = captureId,
					orientation = data.extraData.orientationDegrees,
					focalLength = focalLength,
					location = data.extraData.location,
					azimuth = data.extraData.azimuthDegrees,
					saveToGallery = shouldSaveToGallery,
					galleryAlbum = galleryAlbum,
				)
				val (thumbnailImage, previewImage) = createPreviewAndThumbnail(finalContext, capturedImage)
				// 2. Bundle the image files into the capture result
				val result = CapturedImageFiles(
					capturedImage,
					previewImage,
					thumbnailImage,
				).toCaptureOutput()
				// Dense map saving is always DISABLED for single photos.
				val saveDenseMap = GuidanceMode.DISABLED
				// Save ARCore images and point cloud
				arSessionManager.withSession { session ->
					session.saveCapture(File(getUserCapturePath()!!), cvImage, saveDenseMap)
					// The capture id links the saved image to its point source.
					session.attachPointSource(captureId, data.cameraPose)
				}
				return@withContext result
			}
			deliverResult(result)
		}
	}

	@CallSuper
	protected open fun deliverResult(result: ImageCaptureResult) {
		// Notify the user and relay the result
		userCaptureCallback?.onCaptureSucceeded(result)
		// Both callbacks are notified before the capture state is reset.
		photoCallback?.invoke(result)
		// Prepare for the next img capture operation
		userCapturePath = null
		userCaptureCallback = null
		// This is cleared last, after the callbacks run, so a new capture requested from inside a
		// success callback is still rejected.
		captureInProgress.set(false)
	}

	/** Tells the caller that saving the photo failed and prepares for the next capture */
	protected fun deliverFailure(e: Throwable) {
		log(ERROR, AR_UI_LOG_TAG, "Error saving photo", e)
		userCaptureCallback?.onCaptureFailed(ImageCaptureError(e))
		userCapturePath = null
		userCaptureCallback = null
		captureInProgress.set(false)
	}

	///////* RENDER FRAME AND SCREEN */////////////////////////////////////////////////////////

	override fun onSurfaceCreated(gl: GL10?, config: EGLConfig?) {
		log(DEBUG, AR_UI_LOG_TAG, "GLSurfaceView onSurfaceCreated()")
		GLES20.glClearColor(0f, 0f, 0f, 1.0f)
		// Create the texture to be filled by the ARCore session
		try {
			backgroundRenderer.createOnGlThread(context)
		} catch (e: IOException) {
			ConsoleLogger.error(AR_UI_LOG_TAG, "Failed to create the BackgroundRenderer", e)
		}
	}

	override fun onSurfaceChanged(gl: GL10?, width: Int, height: Int) {
		log(DEBUG, AR_UI_LOG_TAG, "GLSurfaceView onSurfaceChanged(). width: $width. height: $height")
		frameRenderer.onSurfaceChanged(width, height)
	}

	/**
	 * Draws the current frame, and executes the user's one-shot capture request. This is called
	 * from a separate GL thread.
	 */
	override fun onDrawFrame(gl: GL10?) {
		// Until the session is ready, frames are skipped without clearing the surface.
		if (!arSessionReady) return
		onBeforeDraw()
		// GLSurfaceView.Renderer requires that the view be cleared in this method.
		GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT or GLES20.GL_DEPTH_BUFFER_BIT)
		// Any exception drops the current frame and is logged, while the continuous render loop
		// keeps going.
		try {
			var frameData: ArFrame? = null
			arSessionManager.withSession { session ->
				frameRenderer.updateSessionIfNeeded(session)
				session.setCameraTextureName(backgroundRenderer.textureId)
				// Acquire the frame along with its extra data
				frameData = session.acquireFrame {
					// A missing orientation value maps to -1, which computeCameraRotation rejects.
					val deviceRotation = motionManager.deviceOrientation.value ?: -1
					val cameraRotation = computeCameraRotation(deviceRotation)
					ArExtraData(
						location = locationListener.getLocation(),
						azimuthDegrees = locationListener.getAzimuth(),
						orientationDegrees = cameraRotation,
						userCaptureEvent = captureRequested.getAndSet(false),
					)
				}
			}

			// Drop the frame when there's no valid input
			val frame = frameData ?: return
			if (frame.isValid) {
				captureInProgress.set(true)
				photoPending.set(true)
			}
			// Draw the camera background
			backgroundRenderer.draw(frame)
			denseReportCounter?.tick()
			fpsCounter.tick()
			delegateFrame(frame)
		} catch (e: Exception) {
			log(ERROR, AR_UI_LOG_TAG, "Error during onDrawFrame()", e)
		}
	}

	protected open fun onBeforeDraw() {}

	/** Builds the frame data of a tracked frame and dispatches it for processing */
	@WorkerThread
	private fun delegateFrame(arFrame: ArFrame) {
		// The image is declared outside the try block so the finally block can close it even when
		// a later step throws.
		var _cameraImage: ArCameraImage? = null
		try {
			// STATE CHECK: Don't do anything while the camera isn't tracking
			if (arFrame.trackingState != ArTrackingState.TRACKING) return
			// Kept as a variable for later closing
			val cameraImage = arFrame.acquireImage().also { _cameraImage = it }
			val cameraRotation = arFrame.extraData.orientationDegrees
			val focalLength = arFrame.focalLength
			// imageSize is set in startArSession before the GL surface that drives these frames
			// exists.
			val imageWidth = imageSize!!.width
			val imageHeight = imageSize!!.height
			val cvImageId = UUID.randomUUID().toString()
			val cvImage = ArUtils.createImageData(arFrame, cvImageId, cameraRotation)
			val cameraPose = arFrame.pointCloud
			val extraData = arFrame.extraData
			val data = ARFrameData(cameraImage, imageWidth, imageHeight, focalLength, cvImage, cameraPose, extraData)
			// Pass the frame on
			dispatchFrame(data, photoPending)
		} catch (e: Exception) {
			log(ERROR, AR_UI_LOG_TAG,  "Error delegating frame", e)
		} finally {
			// The image is closed once dispatchFrame returns, so subclasses must not keep the
			// camera image beyond that call.
			_cameraImage?.close()
		}
	}

	private fun computeCameraRotation(deviceRotation: Int): Int {
		// Our current phone-camera offsets
		if (deviceRotation < 0) {
			// This runs inside the acquireFrame block, so an unknown device orientation makes
			// onDrawFrame catch the exception and drop that frame.
			throw IllegalStateException("Sensor orientation is unknown")
		}
		// Adding 360 keeps the result non-negative before the modulo. With a sensor orientation of
		// 90 and device rotation 3, this gives (90 - 270 + 360) % 360 = 180; with rotation 1 it
		// gives 0.
		return (sensorOrientation - 90 * deviceRotation + 360) % 360
	}

	///////* GLSURFACE AND FRAGMENT SIZING */////////////////////////////////////////////////////////

	/** Sets up the renderer and the rendering mode of the given GLSurfaceView. */
	private fun setup(view: GLSurfaceView) {
		// Set up renderer.
		view.preserveEGLContextOnPause = true
		// This requests an OpenGL ES 2.0 context with RGBA 8-8-8-8, a 16-bit depth buffer and no
		// stencil.
		view.setEGLContextClientVersion(2)
		view.setEGLConfigChooser(8, 8, 8, 8, 16, 0)
		view.setRenderer(this)
		// Continuous rendering makes onDrawFrame run every frame, which is also where pending
		// captures are taken.
		view.renderMode = GLSurfaceView.RENDERMODE_CONTINUOUSLY
	}

	/** Used to force the GLSurface view to actually resize itself to the parent size */
	protected fun addGlView(view: View?, params: LayoutParams) {
		// A null view is ignored, so no layout pass is posted.
		if (view == null) return
		this.addView(view, params)
		post(layoutRunnable)
	}

	@Throws(CameraAccessException::class)
	private fun updateRotations() {
		// Sensor orientation is nearly always 90 or 270. Clockwise rotation
		sensorOrientation = ArUtils.findSensorOrientation(context)
		// Display rotation differs based on its natural orientation
		displayToCamRotationDegrees = abs(ArUtils.getDisplayRotation(context) - sensorOrientation)
		displayToCamRotations = displayToCamRotationDegrees / 90
	}

	private fun createPreviewLayoutParams(previewSize: Size): LayoutParams {
		val viewRect = RectF(left.toFloat(), top.toFloat(), right.toFloat(), bottom.toFloat())
		// Always swap for portrait-phones
		val previewWidth = if (width < height) previewSize.height else previewSize.width
		val previewHeight = if (width < height) previewSize.width else previewSize.height
		val imgRect = RectF(0f, 0f, previewWidth.toFloat(), previewHeight.toFloat())
		// mapRectToRect takes landscape and image
		val resizedRect = mapRectToRect(imgRect, viewRect)
		// The fitted size is kept so subclasses can read the on-screen preview size.
		this.previewSize = Size(resizedRect.width().toInt(), resizedRect.height().toInt())
		return LayoutParams(resizedRect.width().toInt(), resizedRect.height().toInt()).apply {
			gravity = Gravity.CENTER
		}
	}

	private fun hasGlSurfaceChild(): Boolean {
		for (child in children) {
			if (child is GLSurfaceView) return true // Resizing already handled, no need to keep listening
		}
		return false
	}

	///////* CAMERA CONTROLLER */////////////////////////////////////////////////////////

	override val isActive: Boolean
		get() = denseModeActive

	override fun addOutputListener(count: Int, listener: OrientationListener?) {
		// Each call replaces the previous counter. A null listener still ticks but reports
		// nothing.
		denseReportCounter = FpsCounter(count) { rounds, fps -> listener?.onOrientationChanged(rounds, fps) }
	}

	override fun setCaptureDir(filePath: String) {
		captureDir = filePath
	}

	override fun setGalleryAlbumName(album: String?) {
		galleryAlbum = album
	}

	/**
	 * Saving to the gallery needs both the host's allowGallery flag from initializeView and the
	 * per-request setting.
	 */
	protected val shouldSaveToGallery get() = galleryAllowed && saveToGallery

	override fun setSaveToGallery(should: Boolean) {
		saveToGallery = should
	}

	protected fun getUserCapturePath(): String? {
		// This falls back to captureDir when no capture is in progress.
		return userCapturePath ?: captureDir
	}

	companion object {
		private const val AR_UI_LOG_TAG = "ARCoreCameraView"
	}
}
