/*
 * A FrameLayout that fronts a camera backend chosen later. It records every capture setting, and
 * once setCameraType creates the backend child, it replays those settings and forwards later
 * changes through findCameraView. It is also its own LifecycleOwner: it starts at CREATED and
 * copies each host lifecycle event it observes. init must be called first, because it fills the
 * lateinit sensors and lifecycle owner that setCameraType, setThermalStateListener and onDestroy
 * read. It registers for host events only after the optional block has run.
 */
package to.hover.capture.camera.ui

import android.content.Context
import android.view.View
import android.widget.FrameLayout
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LifecycleRegistry
import androidx.lifecycle.OnLifecycleEvent
import app.capture.camera.CameraBackend
import app.capture.camera.CameraController
import app.capture.camera.FlashMode
import app.capture.camera.kit.R
import app.capture.guidance.GuidanceMode
import app.camera.imaging.hasCameraPermission
import app.camera.imaging.hasFlash
import app.camera.imaging.hasStoragePermission
import to.hover.capture.camera.ar.ArSessionManager
import to.hover.capture.camera.output.FileCaptureListener
import to.hover.capture.camera.output.ImageCaptureCallback
import to.hover.capture.camera.output.OrientationListener
import to.hover.capture.camera.output.SensorReadyListener
import to.hover.capture.camera.sensor.LocationAzimuthProvider
import to.hover.capture.camera.sensor.SensorProviderFactory
import to.hover.capture.core.sensor.MotionManager
import to.hover.capture.core.sensor.ThermalStateProvider

class CameraView(context: Context) : FrameLayout(context), LifecycleObserver, LifecycleOwner, CameraController {

    /**
     * Stays null until setCameraType succeeds; once set, any later setCameraType call throws.
     */
    private var cameraType: CameraBackend? = null
    /**
     * The values from here down are kept even without a backend so setCameraType can replay them;
     * these defaults are what a backend gets when no setter was called.
     */
    private var outputListenerCount = 0
    private var outputListener: OrientationListener? = null
    private var timerSeconds = 0
    private var timerCallback: OrientationListener? = null
    private var captureDir: String? = null
    private var flashMode = FlashMode.OFF
    private var saveToGallery = true
    private var galleryAlbumName: String? = null
    private var enableReducedImgRes = true
    private var enablePinchToZoom = false
    private var showTakePhotoAnimation = true
    private var showDensePoints = false
    private var showDenseDebugOverlay = false
    private var denseGuidanceMode = GuidanceMode.DISABLED
    private var denseGuidanceDelegate: FileCaptureListener? = null
    private var thermalListener: SensorReadyListener? = null

    private var arSessionManager: ArSessionManager? = null
    private lateinit var activityLifecycleOwner: LifecycleOwner
    private lateinit var sensorProvider: SensorProviderFactory
    private lateinit var locationListener: LocationAzimuthProvider
    private lateinit var motionManager: MotionManager
    private lateinit var thermalProvider: ThermalStateProvider

    /**
     * The registry names this view as owner, so its observers see only the events the handlers
     * below forward.
     */
    private val lifecycleRegistry = LifecycleRegistry(this)
    override val lifecycle: Lifecycle
        get() = lifecycleRegistry

    init {
        lifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_CREATE)
    }

    fun init(
        lifecycleOwner: LifecycleOwner, sensorProvider: SensorProviderFactory, arSessionManager: ArSessionManager?,
        block: (CameraView.() -> Unit)?
    ) {
        this.activityLifecycleOwner = lifecycleOwner
        this.sensorProvider = sensorProvider
        this.arSessionManager = arSessionManager
        locationListener = sensorProvider.createLocationProvider(this)
        motionManager = sensorProvider.createMotionStateManager(this)
        thermalProvider = sensorProvider.createThermalStateProvider(this)
        // block runs before addObserver, so settings it applies are stored before any host event
        // is mirrored.
        block?.invoke(this)
        lifecycleOwner.lifecycle.addObserver(this)
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    fun onDestroy() {
        // The host observer is dropped before this registry reaches DESTROYED, so no later host
        // event is forwarded.
        activityLifecycleOwner.lifecycle.removeObserver(this)
        lifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    fun onPause() {
        lifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    fun onResume() {
        lifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_RESUME)
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    fun onStart() {
        lifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_START)
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    fun onStop() {
        lifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_STOP)
    }

    // force a measure and layout pass after requestLayout()
    private val relayoutTask = Runnable {
        // Both specs reuse the current size with EXACTLY, so this view keeps its size while its
        // children are measured and placed again; each requestLayout posts one more run.
        measure(
            MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
            MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY)
        )
        layout(left, top, right, bottom)
    }

    override fun requestLayout() {
        super.requestLayout()
        post(relayoutTask)
    }

    /**
     * With no backend child yet, the answer comes from hasFlash(context).
     */
    override val isActive get() = findCameraView()?.isActive ?: hasFlash(context)

    /**
     * Looks up the child that setCameraType tags with R.id.camera_view; before that it returns
     * null, and the setters only store their values.
     */
    private fun findCameraView() = findViewById<View>(R.id.camera_view) as CameraController?

    override fun addOutputListener(count: Int, callback: OrientationListener?) {
        // Stored even when count is 0, but only a positive count is forwarded now or replayed by
        // setCameraType.
        outputListenerCount = count
        outputListener = callback
        if (count > 0) findCameraView()?.addOutputListener(count, callback)
    }

    /**
     * Not stored, so a call made before setCameraType has no effect.
     */
    override fun setCaptureCallback(tag: String?, captureCallback: ImageCaptureCallback) = findCameraView()?.setCaptureCallback(tag, captureCallback) ?: Unit

    override fun removeOutputListener(timerSeconds: Int, callback: OrientationListener?) {
        // Same rule as addOutputListener: always stored, forwarded and replayed only when
        // timerSeconds is positive.
        this.timerSeconds = timerSeconds
        this.timerCallback = callback
        if (timerSeconds > 0) findCameraView()?.removeOutputListener(timerSeconds, callback)
    }

    fun setThermalStateListener(listener: SensorReadyListener) {
        // Observation is set up only on the first call, with this view as owner; later calls just
        // swap the listener, which the lambda reads through the field each time.
        val toInit = thermalListener == null
        thermalListener = listener
        if (toInit) thermalProvider.thermalState.observe(this) { thermalListener?.onSensorReady(it) }
    }

    fun setCameraType(type: CameraBackend) {
        // Both checks run before any child is created, so a rejected call leaves the view
        // unchanged.
        if (this.cameraType != null) throw IllegalStateException("Dynamically switching cameraType is not yet supported")
        val hasCamPermission = hasCameraPermission(context)
        if (!hasCamPermission) throw IllegalStateException("Camera permission was not granted prior to creation")
        // Storage permission is only passed on; lacking it doesn't stop creation.
        val hasStoragePermission = hasStoragePermission(context)
        val cc: CameraController
        val view: FrameLayout
        when (type) {
            CameraBackend.PLATFORM_CAMERA -> {
                (CameraXView(context)).also {
                    it.setup(hasCamPermission, hasStoragePermission, this, locationListener, motionManager)
                    cc = it
                    view = it
                }
            }
            CameraBackend.AR_CAMERA -> {
                (DenseGuidanceCameraView(context)).also {
                    // The AR backend needs the arSessionManager given to init; null throws here.
                    it.initializeView(hasCamPermission, hasStoragePermission, this, activityLifecycleOwner, locationListener, motionManager, arSessionManager!!)
                    cc = it
                    view = it
                }
            }
        }
        // findCameraView looks up this id; without it every later setter would only be stored.
        view.id = R.id.camera_view
        // Stored settings are replayed before the child is attached; a capture dir never set goes
        // out as an empty string.
        cc.setCaptureDir(captureDir ?: "")
        cc.setFlashMode(flashMode)
        cc.setEnablePinchToZoom(enablePinchToZoom)
        cc.setSaveToGallery(saveToGallery)
        cc.setGalleryAlbumName(galleryAlbumName)
        cc.setEnableReducedImgRes(enableReducedImgRes)
        cc.setDenseGuidanceMode(denseGuidanceMode)
        cc.setDenseGuidanceDelegate(denseGuidanceDelegate)
        cc.setShowDensePoints(showDensePoints)
        cc.setShowDenseDebugOverlay(showDenseDebugOverlay)
        cc.setShowTakePhotoAnimation(showTakePhotoAnimation)
        if (outputListenerCount > 0) cc.addOutputListener(outputListenerCount, outputListener)
        if (timerSeconds > 0) cc.removeOutputListener(timerSeconds, timerCallback)
        addView(view)
        // Set last, so if a backend constructor or a replayed setter throws, cameraType stays null
        // and the guard above won't block another attempt.
        this.cameraType = type
    }

    /**
     * Each setter below stores its value first, so it survives until setCameraType, and forwards
     * it to the backend only if one exists.
     */
    override fun setCaptureDir(filePath: String) { captureDir = filePath; findCameraView()?.setCaptureDir(filePath) }

    override fun setDenseGuidanceDelegate(delegate: FileCaptureListener?) { denseGuidanceDelegate = delegate; findCameraView()?.setDenseGuidanceDelegate(delegate) }

    override fun setDenseGuidanceMode(mode: GuidanceMode) { denseGuidanceMode = mode; findCameraView()?.setDenseGuidanceMode(mode) }

    override fun setEnablePinchToZoom(enable: Boolean) { enablePinchToZoom = enable; findCameraView()?.setEnablePinchToZoom(enable) }

    override fun setEnableReducedImgRes(enable: Boolean) { enableReducedImgRes = enable; findCameraView()?.setEnableReducedImgRes(enable) }

    override fun setFlashMode(mode: FlashMode) { flashMode = mode; findCameraView()?.setFlashMode(mode) }

    override fun setGalleryAlbumName(albumName: String?) { galleryAlbumName = albumName; findCameraView()?.setGalleryAlbumName(albumName) }

    override fun setSaveToGallery(save: Boolean) { saveToGallery = save; findCameraView()?.setSaveToGallery(save) }

    override fun setShowDenseDebugOverlay(show: Boolean) { showDenseDebugOverlay = show; findCameraView()?.setShowDenseDebugOverlay(show) }

    override fun setShowDensePoints(show: Boolean) { showDensePoints = show; findCameraView()?.setShowDensePoints(show) }

    override fun setShowTakePhotoAnimation(show: Boolean) { showTakePhotoAnimation = show; findCameraView()?.setShowTakePhotoAnimation(show) }
}
