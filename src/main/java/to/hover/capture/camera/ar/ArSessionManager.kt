package to.hover.capture.camera.ar

import android.view.View
import androidx.lifecycle.LifecycleOwner
import app.camera.imaging.LogSink

/**
 * This interface is responsible for detecting if the device supports ARCore. If it is supported
 * it will initialize a new ARSession. This class is designed to accept input from the device
 * view via the resumeSession(view, ...) method.
 */
interface ArSessionManager {
    /**
     * Failure's userMessage may be null, meaning there is no text meant for the user.
     */
    sealed class Result {
        object Success : Result()
        data class Failure(val userMessage: String? = null) : Result()
    }

    fun isArCoreSupported(): Boolean
    /**
     * The block runs only when a session exists; otherwise the call does nothing.
     */
    fun withSession(block: (ArSession) -> Unit)
    fun getGuidanceViewModel(): ARResource
    fun finishSession()
    fun getLogSink(): LogSink?
    fun resumeSession(view: View, activityLifecycle: LifecycleOwner, playback: String?, recording: String?): Result
}
