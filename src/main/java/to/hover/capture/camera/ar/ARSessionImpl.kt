/*
 * Drives an ARCore session for capture. It starts either recording to an MP4 dataset or playback
 * from one, but not both. It produces ARFrame wrappers tagged with the current mode, maps anchors
 * to caller identifiers and hands all saving to an ARDataSaver. It registers itself as a lifecycle
 * observer, so the session pauses and resumes with its owner. Neither mode flag is reset by this
 * class. stopCapture saves the world map from the current anchors and planes and then detaches
 * every anchor.
 */
package to.hover.capture.camera.ar

import android.net.Uri
import android.util.Size
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.OnLifecycleEvent
import androidx.lifecycle.lifecycleScope
import com.google.ar.core.RecordingConfig
import com.google.ar.core.RecordingStatus
import com.google.ar.core.Session
import com.google.ar.core.Track
import com.google.ar.core.exceptions.NotTrackingException
import com.google.ar.core.exceptions.PlaybackFailedException
import com.google.ar.core.exceptions.RecordingFailedException
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import app.capture.guidance.GuidanceMode
import app.camera.imaging.LogLevel
import app.camera.imaging.LogSink
import app.camera.imaging.LogUtil
import sdk.capture.camera.imaging.yuv.YuvToRgbConverter

/**
 * Interface to ARCore's Session
 */
class ARSessionImpl (
    private val session: Session,
    private val lifecycleOwner: LifecycleOwner,
    private val arDataSaver: ARDataSaver,
    private val yuvToRgbConverter: YuvToRgbConverter,
    private val logger: LogSink?
) : ArSession, LifecycleObserver {
    private var recordingActive: Boolean = false
    private var playbackActive: Boolean = false
    /**
     * Maps an anchor's hashCode to the identifier given in attachPointSource. The map is passed to
     * ArUtils.listAnchors when the world map is saved.
     */
    private val anchorIdentifiers: MutableMap<Int, String> = mutableMapOf()

    init {
        // Lifecycle observers must be added on the main thread. Main.immediate runs this block at
        // once when construction already happens on that thread.
        lifecycleOwner.lifecycleScope.launch(Dispatchers.Main.immediate) {
            lifecycleOwner.lifecycle.addObserver(this@ARSessionImpl)
        }
    }

    private fun log(level: LogLevel, message: String, e: Throwable? = null) {
        logger?.let { logger ->
            LogUtil.log(logger, level, "ARSession", message, e)
        }
    }
    override fun saveCapture(captureDir: File, image: ARCapture.Image, mode: GuidanceMode) {
        arDataSaver.saveImage(captureDir, image, mode)
        log(LogLevel.DEBUG, "${if (image.userInitiated) "User" else "Auto"} image added to cv.json")
    }

    override fun setCameraTextureName(textureId: Int) = session.setCameraTextureName(textureId)

    @Throws(PlaybackFailedException::class)
    override fun startPlayback(uri: String) {
        // Playback and recording exclude each other: whichever starts first wins, and a call to
        // start the other throws IllegalStateException.
        if (recordingActive) {
            throw IllegalStateException("Cannot play back a file while recording")
        }
        session.setPlaybackDatasetUri(Uri.parse(uri))
        playbackActive = true
        log(LogLevel.DEBUG, "Playback initiated")
    }

    @Throws(RecordingFailedException::class)
    override fun startRecording(uri: String) {
        if (playbackActive) {
            throw IllegalStateException("Cannot record while in playback mode")
        }
        // The primary track receives the per-frame bytes that ARFrame writes. Auto stop on pause
        // ends the recording when the session pauses. acquireFrame then stops tagging frames as
        // RECORDING, because the recording status is no longer OK.
        val recordingConfig = RecordingConfig(session).addTrack(
            Track(session)
                .setId(PrimaryTrackId.trackId)
                .setMimeType("application/hover-capture-primary")
        ).setMp4DatasetUri(Uri.parse(uri))
            .setAutoStopOnPause(true)
        session.startRecording(recordingConfig)
        // Set only once the session records, as in startPlayback.
        recordingActive = true
        log(LogLevel.DEBUG, "Recording initiated")
    }

    override fun setDisplayGeometry(rotation: Int, width: Int, height: Int) = session.setDisplayGeometry(rotation, width, height)
    override fun attachPointSource(identifier: String, pose: ArPoints) {
        try {
            // The cast requires a pose created as ARPose, such as ARFrame.pointCloud; any other
            // ArPoints implementation throws ClassCastException.
            session.createAnchor((pose as ARPose).pose).also {
                anchorIdentifiers[it.hashCode()] = identifier
                log(LogLevel.DEBUG, "Anchor added")
            }
        } catch (e: NotTrackingException) {
            log(LogLevel.ERROR, "We tried creating an anchor asynchronously and failed", e)
        }
    }
    override val previewSize: Size
        get() = session.cameraConfig.textureSize
    override val captureSize: Size
        get() = session.cameraConfig.imageSize
    override fun acquireFrame(extraDataProvider: () -> ArExtraData): ArFrame {
        return session.update().let {
            val sessionExtraData = extraDataProvider()
            // Playback takes priority. Recording counts only while ARCore reports an OK status;
            // otherwise frames are NORMAL and no track data is written. The extra data provider is
            // called once per frame, after session.update.
            val mode = if (playbackActive) CameraMode.PLAYBACK
                       else if (recordingActive && session.recordingStatus == RecordingStatus.OK) CameraMode.RECORDING
                       else CameraMode.NORMAL
            ARFrame(it, yuvToRgbConverter, sessionExtraData, mode)
        }
    }
    override fun stopCapture() {
        // The world map is saved before clearAnchors runs, because listing reads the session's
        // anchors and the identifier map that clearing empties.
        arDataSaver.saveWorldMap(
            ArUtils.listAnchors(session, anchorIdentifiers),
            ArUtils.listPlanes(session)
        )
        log(LogLevel.DEBUG, "Worldmap finalized and saved")
        clearAnchors()
    }

    fun clearAnchors() {
        // Detaches every anchor in the session, including any that were not created through
        // attachPointSource.
        session.allAnchors?.forEach {
            it.detach()
        }
        anchorIdentifiers.clear()
        log(LogLevel.DEBUG, "Anchors cleared")
    }
    @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    override fun pause() {
        session.pause()
        log(LogLevel.DEBUG, "pause()")
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    override fun resume() {
        // Resume failures are logged and swallowed, so callers get no signal that the session did
        // not resume.
        try {
            session.resume()
            log(LogLevel.DEBUG, "resume()")
        } catch (e: Exception) {
            log(LogLevel.ERROR, "Error resuming ARCore", e)
        }
    }

    override fun close() {
        session.close()
        // Observer removal is posted the same way as registration, and the session is already
        // closed by the time it runs.
        lifecycleOwner.lifecycleScope.launch(Dispatchers.Main.immediate) {
            lifecycleOwner.lifecycle.removeObserver(this@ARSessionImpl)
        }
        log(LogLevel.DEBUG, "close()")
    }
}
