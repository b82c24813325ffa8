/*
 * Declares the session that ArSessionManagerImpl drives: it pauses, may start playback or
 * recording, then resumes, and on finishSession calls stopCapture before close.
 */
package to.hover.capture.camera.ar

import android.util.Size
import app.capture.guidance.GuidanceMode
import com.google.ar.core.exceptions.PlaybackFailedException
import com.google.ar.core.exceptions.RecordingFailedException
import java.io.File

/**
 * Abstraction of the ARCore API to enable a generic session and frame interface.
 */
interface ArSession {
    val previewSize: Size
    val captureSize: Size

    fun saveCapture(captureDir: File, data: ARCapture.Image, mode: GuidanceMode)

    /**
     * The manager catches any exception thrown here and reports Failure.
     */
    @Throws(PlaybackFailedException::class)
    fun startPlayback(uri: String)

    fun acquireFrame(extraDataProvider: () -> ArExtraData): ArFrame?

    fun setDisplayGeometry(rotation: Int, width: Int, height: Int)

    @Throws(RecordingFailedException::class)
    fun startRecording(uri: String)

    fun setCameraTextureName(textureId: Int)

    fun stopCapture()

    fun close()

    fun pause()

    fun resume()

    /**
     * Takes the point source as an ArPoints under a string identifier.
     */
    fun attachPointSource(identifier: String, pose: ArPoints)
}
