/*
 * Checks ARCore availability, drives the install prompt, then builds and resumes an ARSessionImpl
 * that saves captures through an ArCaptureCache. resumeSession may need several calls: the first
 * can return Failure after requesting an install, and a later call creates the session once ARCore
 * reports INSTALLED. withSession runs work against that session only while it exists.
 * finishSession releases the session, view model and log sink together and clears the install flag
 * so the next resume starts over.
 */
package to.hover.capture.camera.ar

import android.content.Context
import android.os.Build
import android.view.View
import androidx.lifecycle.LifecycleOwner
import app.capture.sdk.camera.R
import app.capture.guidance.DenseFeatureExtractor
import app.capture.guidance.DenseGuidanceViewModel
import app.camera.imaging.FileLogSink
import app.camera.imaging.LogLevel
import app.camera.imaging.LogSink
import app.camera.imaging.LogUtil
import app.camera.imaging.findActivity
import sdk.capture.camera.imaging.yuv.YuvToRgbConverter
import com.google.ar.core.ArCoreApk
import com.google.ar.core.exceptions.UnavailableArcoreNotInstalledException
import com.google.ar.core.exceptions.UnavailableDeviceNotCompatibleException
import com.google.ar.core.exceptions.UnavailableSdkTooOldException
import com.google.ar.core.exceptions.UnavailableUserDeclinedInstallationException

/**
 * Owns one ArSession, one capture ARResource and one log sink, each created on demand and all
 * released together in finishSession; state is guarded by this object's lock.
 */
class ArSessionManagerImpl(
    private val context: Context,
    private val arCoreApk: ArCoreApk = ArCoreApk.getInstance(),
) : ArSessionManager {

    /**
     * Set only by resumeSession when ARCore reports INSTALLED, and cleared by finishSession.
     */
    private var arSession: ArSession? = null
    private var guidanceViewModel: ARResource? = null
    private var logSink: LogSink? = null
    /**
     * Gates log sink creation in getLogSink; nothing in this class sets it to false.
     */
    private var enabled = true

    /**
     * Set after an install prompt is requested; passed inverted to requestInstall so the prompt is
     * asked for at most once until it is reset.
     */
    private var installRequested = false

    init {
        // Queries ARCore availability once at construction; the result is not kept
        isArCoreSupported()
    }

    fun isEnabled(): Boolean {
        return enabled
    }

    /**
     * Calling getLogSink here creates the file sink on first use, so any log call can open it.
     */
    private fun logMessage(level: LogLevel, msg: String, e: Throwable? = null) {
        LogUtil.log(getLogSink(), level, TAG, msg, e)
    }

    override fun isArCoreSupported(): Boolean {
        return arCoreApk.checkAvailability(context).isSupported
    }

    override fun withSession(block: (ArSession) -> Unit) {
        // Holding the lock while block runs keeps finishSession from closing the session during
        // the call.
        synchronized(this) {
            arSession?.let {
                block(it)
            }
        }
    }

    /**
     * The non-null assertion at the return relies on the assignment made above under the same
     * lock.
     */
    override fun getGuidanceViewModel(): ARResource {
        synchronized(this) {
            // Created on first request and reused until finishSession clears it.
            if (guidanceViewModel == null) {
                val logSink = getLogSink()
                val featureExtractor = DenseFeatureExtractor(context, logSink, modelEncrypted = true)
                guidanceViewModel = DenseGuidanceViewModel(
                    context = context,
                    logger = logSink,
                    mlWrapper = featureExtractor
                )
            }

            return guidanceViewModel!!
        }
    }

    override fun finishSession() {
        // Logged before the lock is taken, so a sink may be created here only to be closed a few
        // lines below.
        logMessage(LogLevel.DEBUG, "finishSession(). Closing AR Session and setting WorldMap.")
        // The session is stopped before it is closed; clearing each field lets the next getter or
        // resume build fresh instances.
        synchronized(this) {
            installRequested = false
            arSession?.stopCapture()
            arSession?.close()
            arSession = null
            guidanceViewModel?.close()
            guidanceViewModel = null
            logSink?.close()
            logSink = null
        }
    }

    override fun getLogSink(): LogSink? {
        synchronized(this) {
            // After finishSession nulls the sink, the next call makes a new one and writes device
            // details into it before returning it.
            if (logSink == null && isEnabled()) {
                FileLogSink().also { logSink ->
                    LogUtil.log(logSink, LogLevel.DEBUG, "DeviceInfo", "Manufacturer, ${Build.MANUFACTURER}")
                    LogUtil.log(logSink, LogLevel.DEBUG, "DeviceInfo", "Device, ${Build.DEVICE}")
                    LogUtil.log(logSink, LogLevel.DEBUG, "DeviceInfo", "Model, ${Build.MODEL}")
                    LogUtil.log(logSink, LogLevel.DEBUG, "DeviceInfo", "Board, ${Build.BOARD}")
                    this.logSink = logSink
                }
            }

            return logSink
        }
    }

    override fun resumeSession(
        view: View,
        activityLifecycle: LifecycleOwner,
        playback: String?,
        recording: String?
    ): ArSessionManager.Result {
        // The lock is held through the whole resume, including the install request, so withSession
        // and finishSession wait until it returns.
        return synchronized(this) {
            // An existing session only pauses, optionally starts playback, and resumes; recording
            // is not started on this path. The return inside let exits the function, skipping the
            // install checks below.
            arSession?.let {
                return try {
                    it.pause()
                    playback?.let { logPath ->
                        arSession?.startPlayback(logPath)
                    }
                    arSession!!.resume()
                    ArSessionManager.Result.Success
                } catch (e: Exception) {
                    logMessage(LogLevel.ERROR, "Error resuming ARCore", e)
                    ArSessionManager.Result.Failure()
                }
            }

            // First call: installRequested is false, so true is passed. After INSTALL_REQUESTED
            // sets the flag, the next call passes false.
            val userRequestedInstall = !installRequested
            // The view's context is used only for error strings; the constructor context builds
            // the session and its helpers.
            val context = view.context
            val arResult = try {
                when (arCoreApk.requestInstall(view.findActivity(), userRequestedInstall)) {
                    ArCoreApk.InstallStatus.INSTALL_REQUESTED -> {
                        ARResult.Loading
                    }
                    ArCoreApk.InstallStatus.INSTALLED -> {
                        // Only this branch creates a session, so arSession stays null while an
                        // install is pending.
                        val session = ArUtils.createSession(this.context)
                        val appBlob = ARCapture.AppBlob.fromContext(this.context)
                        val logSink = getLogSink()
                        arSession = ARSessionImpl(
                            session = session,
                            lifecycleOwner = activityLifecycle,
                            arDataSaver = ArCaptureCache(appBlob),
                            yuvToRgbConverter = YuvToRgbConverter(this.context),
                            logger = logSink)
                        ARResult.Idle
                    }
                }
            } catch (e: UnavailableArcoreNotInstalledException) {
                ARResult.Error(context.getString(R.string.arcore_install_required), e)
            } catch (e: UnavailableUserDeclinedInstallationException) {
                ARResult.Error(context.getString(R.string.arcore_install_required), e)
            } catch (e: UnavailableSdkTooOldException) {
                ARResult.Error(context.getString(R.string.arcore_upgrade_required), e)
            } catch (e: UnavailableDeviceNotCompatibleException) {
                ARResult.Error(context.getString(R.string.arcore_device_not_supported), e)
            } catch (e: Exception) {
                // Any other failure shows its own message, or the generic string if it has none.
                ARResult.Error(e.message ?: context.getString(R.string.arcore_generic_error), e)
            }

            // Idle path example: with playback and recording both given, playback starts, then
            // recording, then the session resumes; an exception at any step yields Failure with no
            // message.
            when (arResult) {
                ARResult.Idle -> {
                    logMessage(LogLevel.DEBUG, "ARCore is installed and session is ready")
                    // Cleared so that a later install round asks the user again.
                    installRequested = false
                    try {
                        playback?.let { logPath ->
                            arSession?.startPlayback(logPath)
                        }
                        recording?.let { logPath ->
                            arSession?.startRecording(logPath)
                        }
                        arSession!!.resume()
                        ArSessionManager.Result.Success
                    } catch (e: Exception) {
                        logMessage(LogLevel.ERROR, "Error resuming ARCore", e)
                        ArSessionManager.Result.Failure()
                    }
                }
                ARResult.Loading -> {
                    logMessage(LogLevel.DEBUG, "ARCore install is requested")
                    installRequested = true
                    // Returns Failure without a message while the install is pending.
                    ArSessionManager.Result.Failure()
                }
                is ARResult.Error -> {
                    logMessage(LogLevel.ERROR, arResult.message, arResult.exception)
                    // Only this branch passes a user-facing message back to the caller.
                    ArSessionManager.Result.Failure(arResult.message)
                }
            }
        }
    }

    companion object {
        private const val TAG = "ARSessionManager"
    }
}
