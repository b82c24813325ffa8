/*
 * Wraps one ARCore frame and, during construction, moves per-frame metadata through a custom
 * recorded track. In recording mode it packs focal length, location, azimuth, orientation and the
 * user-capture flag into a 29-byte buffer and writes that buffer to the primary track. In playback
 * mode it reads the buffer back and serves the recorded values in place of live ones. In normal
 * mode it uses live metadata and writes nothing. Camera images come lazily from a single cached
 * ARBitmapProvider.
 */
package to.hover.capture.camera.ar

import android.location.Location
import com.google.ar.core.Coordinates2d
import com.google.ar.core.Frame
import com.google.ar.core.TrackingState
import sdk.capture.camera.imaging.yuv.YuvToRgbConverter
import java.nio.ByteBuffer
import java.nio.FloatBuffer

/**
 * Interface to ARCore's Frame
 */
class ARFrame internal constructor(
    private val frame: Frame,
    private val yuvToRgbConverter: YuvToRgbConverter,
    private val extData: ArExtraData,
    private val dataMode: CameraMode) :  ArFrame {

    private var bitmapProvider: ArCameraImage? = null

    private var recordedFocalLength: Float = 0.0f
    private var recordedExtraData: ArExtraData? = null
    private var dataValid: Boolean = false

    init {
        updateTrackData()
    }
    override fun acquireImage(): ArCameraImage {
        // There is one provider per frame, so repeated calls share its cached bitmap and its
        // single acquired camera image.
        return bitmapProvider ?: ARBitmapProvider(frame, yuvToRgbConverter, dataMode).also {
            bitmapProvider = it
        }
    }

    override val camera: CameraIntrinsicsInfo
        get() = frame.camera.imageIntrinsics.let {
            CameraIntrinsicsInfo(it.focalLength, it.principalPoint, it.imageDimensions)
        }

    override fun transformUvCoords(inputVertices2d: FloatBuffer, outputVertices2d: FloatBuffer) {
        // Output is written only when the display geometry has changed. Otherwise outputVertices2d
        // keeps whatever values it already held, so the caller's previous result stays in effect.
        if (frame.hasDisplayGeometryChanged()) {
            frame.transformCoordinates2d(
                Coordinates2d.OPENGL_NORMALIZED_DEVICE_COORDINATES,
                inputVertices2d, Coordinates2d.TEXTURE_NORMALIZED,
                outputVertices2d)
        }
    }

    @get:Throws(NotYetAvailableException::class)
    override val focalLength: Float
        get() {
        // In playback the value decoded from the track is returned. Live modes read it from the
        // image metadata and fall back to 0.0f when the metadata or the focal length is absent.
        when (dataMode) {
            CameraMode.PLAYBACK -> {
                return recordedFocalLength
            }
            else -> {
                try {
                    frame.imageMetadata?.let { imageMetaData ->
                        ArUtils.getFocalLength(imageMetaData)?.let { return it }
                    }
                } catch (e: com.google.ar.core.exceptions.NotYetAvailableException) {
                    throw NotYetAvailableException(e)
                }
                return 0.0f
            }
        }
    }

    override val trackingState: ArTrackingState
        get() {
            frame.camera.trackingState.let {
                return when (it) {
                    TrackingState.PAUSED -> ArTrackingState.PAUSED
                    TrackingState.STOPPED -> ArTrackingState.STOPPED
                    TrackingState.TRACKING -> ArTrackingState.TRACKING
                }
            }
        }
    override val pointCloud: ArPoints
        get() = ARPose(frame.camera.pose)
    override val extraData: ArExtraData
        get() = when (dataMode) {
            CameraMode.PLAYBACK -> {
                // This is not null here, because updateTrackData sets recordedExtraData in both
                // playback branches during init.
                recordedExtraData!!
            }
            else -> {
                extData
            }
        }
    /**
     * This is true only after setDataValid(true). In playback, updateTrackData sets it to whether
     * any track entry in this frame carries the capture flag.
     */
    override val isValid: Boolean
        get() = dataValid

    fun setDataValid(valid: Boolean) {
        dataValid = valid
    }

    private fun updateTrackData() {
        if (dataMode == CameraMode.RECORDING) {
            val focalLength: Float = try {
                // This branch runs only in RECORDING mode, so the getter reads the live focal
                // length; any failure is recorded as 0.0f.
                focalLength
            } catch (e: Exception) {
                0.0f
            }
            // 1000.0 marks a missing location.
            val location = extData.location
            val lat = location?.latitude ?: 1000.0
            val lng = location?.longitude ?: 1000.0
            val az = extData.azimuthDegrees
            val roll = extData.orientationDegrees
            val captureEvent = extData.userCaptureEvent
            // Layout: the float sits at offset 0, latitude at 4, longitude at 12, azimuth at 20,
            // roll at 24 and the flag byte at 28, for 29 bytes in total. Playback decodes the
            // fields in this same order.
            val byteBuffer = ByteBuffer.allocate(4 + 8 + 8 + 4 + 4 + 1)
            byteBuffer.putFloat(focalLength)
            byteBuffer.putDouble(lat)
            byteBuffer.putDouble(lng)
            byteBuffer.putInt(az)
            byteBuffer.putInt(roll)
            byteBuffer.put(if (captureEvent) 1 else 0)

            try {
                frame.recordTrackData(PrimaryTrackId.trackId, byteBuffer)
            } catch (e: IllegalStateException) {
                // Session is not recording; skip this frame's track data.
            }


        } else if (dataMode == CameraMode.PLAYBACK) {
            // Values come only from the first track entry and are read sequentially from its
            // buffer.
            val tracks = frame.getUpdatedTrackData(PrimaryTrackId.trackId)
            val playbackData = tracks?.firstOrNull()
            if (playbackData != null) {

                val byteBuffer = playbackData.data
                val focalLength = byteBuffer.float
                val latitude = byteBuffer.double
                val longitude = byteBuffer.double
                val azimuth = byteBuffer.int
                val orientation = byteBuffer.int
                // This is an absolute read of offset 28, the flag byte, checked on every entry so
                // that a capture event in any entry counts.
                val captureEvent = tracks.any { it.data.get(28).toInt() == 1 }

                var loc : Location? = null
                // A location is rebuilt only when neither coordinate carries the missing marker.
                if (latitude != 1000.0 && longitude != 1000.0) {
                    loc = Location("ARCoreReplay").also {
                        it.latitude = latitude
                        it.longitude = longitude
                    }
                }
                recordedFocalLength = focalLength
                recordedExtraData = ArExtraData(loc, azimuth, orientation, captureEvent)
                setDataValid(captureEvent)
            } else {
                // No primary track data in this frame.
                recordedExtraData = ArExtraData(null, 0, 0, false)
            }
        }
    }
}
