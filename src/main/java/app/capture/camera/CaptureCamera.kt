package app.capture.camera

import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import androidx.appcompat.app.AppCompatActivity
import app.capture.guidance.GuidanceMode
import to.hover.capture.camera.ar.ArSessionManager
import to.hover.capture.camera.ar.ArSessionManagerImpl
import to.hover.capture.camera.ar.FakeArCamera
import to.hover.capture.camera.ar.NotYetAvailableException
import to.hover.capture.camera.sensor.SensorProviderFactory
import to.hover.capture.camera.sensor.SensorProviderFactoryImpl
import to.hover.capture.camera.ui.CameraView

/** Main entry point for the SDK */
class CaptureCamera(
        private val context: Context,
        private val sensorProvider: SensorProviderFactory = SensorProviderFactoryImpl(context),
        private val arSessionManagerImpl: ArSessionManager = ArSessionManagerImpl(context)
) {
    /**
     * Opens a new CameraView with the desired settings.
     *
     * @param activity The activity to use while taking the photo
     * @param callback An optional callback handed to the view
     * @return A newly created instance of [CameraView]
     */
    fun openCamera(
            activity: AppCompatActivity,
            callback: ((CameraView) -> Unit)? = null
    ): CameraView {
        // Associate with an activity instance to show the camera preview
        return CameraView(activity).apply { init(activity, sensorProvider, getActiveArManager(),
                callback) }
    }

    private fun getActiveArManager(): ArSessionManager {
        // A FakeArCamera set through setArEnabled(true) takes precedence over the injected
        // manager.
        return fakeArCamera ?: arSessionManagerImpl
    }

    /** Determines the guidance mode from the SDK level, the build flavor and AR support. */
    fun getFeatureLevel() =
        when {
            // The build flavor is fixed to "prod"
            Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && "prod" == "dev" ->
                GuidanceMode.FULL
            // AR support alone is enough to select LITE.
            isArSupported() -> GuidanceMode.LITE
            else -> GuidanceMode.DISABLED
        }

    /**
     * Allows external apps to check whether the device supports ARCore or not
     *
     * @return `true` if the device supports ArCore or `false`
     */
    fun isArSupported() = getActiveArManager().isArCoreSupported()

    @Throws(PackageManager.NameNotFoundException::class, NotYetAvailableException::class)
    fun setArEnabled(enabled: Boolean) {
        arEnabled = enabled
        // Enabling always creates a new FakeArCamera in place of any earlier one. Disabling drops
        // it, so the injected manager is used again.
        fakeArCamera =
                when {
                    enabled -> FakeArCamera(context)
                    else -> null
                }
    }

    fun endCaptureSession() {
        // This finishes whichever manager is active at call time.
        return getActiveArManager().finishSession()
    }

    companion object {
        @Volatile private lateinit var INSTANCE: CaptureCamera

        fun getInstance(context: Context): CaptureCamera {
            // Locking the class means concurrent first calls create only one instance.
            synchronized(CaptureCamera::class.java) {
                if (!::INSTANCE.isInitialized) {
                    // The application context is stored, not the caller's, so the singleton never
                    // holds an activity. The context passed on later calls is ignored.
                    INSTANCE = CaptureCamera(context.applicationContext)
                }
            }
            return INSTANCE
        }
    }


    private var fakeArCamera: FakeArCamera? = null
    private var arEnabled: Boolean = false


    private val sdkVersion = "2.5.1"

    private var isActive: Boolean = true
}
