/*
 * Imitates an AR camera with one fixed 1920x1080 bitmap and all-zero pose and intrinsics. Session
 * access, guidance setup and finishing all lock on the instance. The guidance view model is built
 * on first request and is closed and cleared on finish. Every frame request returns the same
 * frame, and saves go to an ArCaptureCache.
 */
package to.hover.capture.camera.ar

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.util.Size
import android.view.View
import app.capture.guidance.DenseGuidanceViewModel
import app.capture.guidance.GuidanceMode
import java.io.File
import java.nio.FloatBuffer

class FakeArCamera(private val context: Context) : ArSessionManager {

    private val arCoreSupported = true
    private var guidanceViewModel: ARResource? = null

    private val image = BitmapArImage()
    private val frame = FakeArFrame(image)
    private val captureCache = ArCaptureCache(ARCapture.AppBlob.fromContext(context))
    private val session = FakeArSession(frame, captureCache)

    override fun isArCoreSupported() = arCoreSupported

    /**
     * The lock keeps block from running alongside finishSession or getGuidanceViewModel on the
     * same instance.
     */
    override fun withSession(block: (ArSession) -> Unit) = synchronized(this) {
        block(session)
    }

    override fun getGuidanceViewModel(): ARResource {
        synchronized(this) {
            if (guidanceViewModel == null) {
                guidanceViewModel = DenseGuidanceViewModel(context)
            }
            return guidanceViewModel!!
        }
    }

    override fun finishSession() {
        synchronized(this) {
            // Stopping capture hands empty anchor and plane lists to the saver. Clearing the field
            // lets a later getGuidanceViewModel build a fresh view model.
            session.stopCapture()
            guidanceViewModel?.close()
            guidanceViewModel = null
        }
    }

    override fun getLogSink() = null

    override fun resumeSession(
        view: View,
        activityLifecycle: androidx.lifecycle.LifecycleOwner,
        playback: String?,
        recording: String?,
    ): ArSessionManager.Result {
        // Always succeeds and never touches the view, the lifecycle, playback or recording.
        return ArSessionManager.Result.Success
    }

    private class BitmapArImage(private val backingBitmap: Bitmap = createBitmap()) : ArCameraImage {
        override val bitmap: Bitmap
            get() = backingBitmap

        /**
         * Because close does nothing, the one shared bitmap survives every acquireImage.
         */
        override fun close() {}
    }

    private class FakeArFrame(arImageFake: ArCameraImage) : ArFrame {
        private val lensFocalLength: Float = 0f
        private val pose = MatrixPose()
        private val image: ArCameraImage = arImageFake
        /**
         * Focal length and principal point are zero, and only the dimensions, taken from the
         * bitmap, are real.
         */
        private val intrinsics: CameraIntrinsicsInfo =
            CameraIntrinsicsInfo(floatArrayOf(0f, 0f), floatArrayOf(0f, 0f), intArrayOf(arImageFake.bitmap.width, arImageFake.bitmap.height))
        private val emptyExtraData = ArExtraData(null, 0, 0, false)
        /**
         * isValid stays false even though trackingState reports TRACKING.
         */
        private val valid = false

        override val isValid get() = valid
        override val focalLength get() = lensFocalLength
        override val pointCloud get() = pose
        override val camera get() = intrinsics
        override fun acquireImage() = image
        override val extraData get() = emptyExtraData
        override val trackingState get() = ArTrackingState.TRACKING

        override fun transformUvCoords(inputVertices2d: FloatBuffer, outputVertices2d: FloatBuffer) {}

        class MatrixPose() : ArPoints {
            /**
             * Sixteen zeros, so createImageData's arrayToMatrix yields an all-zero 4x4 transform.
             */
            val numbers = floatArrayOf(0f, 0f, 0f, 0f, 0f, 0f, 0f, 0f, 0f, 0f, 0f, 0f, 0f, 0f, 0f, 0f)
            override val points get() = numbers
        }
    }

    private class FakeArSession(
        private val arFrameFake: ArFrame,
        private val arDataSaver: ARDataSaver,
        private val imageSize: Size = FakeArCamera.imageSize,
    ) : ArSession {
        override fun pause() {}
        override fun resume() {}
        override val previewSize = imageSize
        override val captureSize = imageSize
        override fun close() {}
        override fun setCameraTextureName(textureId: Int) {}
        override fun stopCapture() { arDataSaver.saveWorldMap(emptyList(), emptyList()) }
        override fun startPlayback(uri: String) {}
        override fun attachPointSource(identifier: String, pose: ArPoints) {}
        override fun startRecording(uri: String) {}
        override fun setDisplayGeometry(rotation: Int, width: Int, height: Int) {}

        override fun saveCapture(captureDir: File, image: ARCapture.Image, mode: GuidanceMode) {
            arDataSaver.saveImage(captureDir, image, mode)
        }

        override fun acquireFrame(extraDataProvider: () -> ArExtraData): ArFrame? {
            // Ignores extraDataProvider and never returns null.
            return arFrameFake
        }
    }

    companion object {
        /**
         * Sets both the drawn bitmap's size and the session's preview and capture sizes.
         */
        private val imageSize = Size(1920, 1080)

        private fun createBitmap(): Bitmap {
            val width = imageSize.width
            val height = imageSize.height
            val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
            val canvas = Canvas(bitmap)

            // Draw a green rectangle
            val rectPaint = Paint()
            rectPaint.style = Paint.Style.STROKE
            // The stroke is centred on the bitmap's edges, so about 10 px of border shows inside.
            rectPaint.strokeWidth = 20f
            rectPaint.color = Color.GREEN
            val rect = Rect(0, 0, bitmap.width, bitmap.height)
            canvas.drawRect(rect, rectPaint)

            // Draw the label text
            val textPaint = Paint()
            textPaint.color = Color.BLUE
            textPaint.textSize = 100f
            // The text baseline sits at y = 200, 100 px in from the left.
            canvas.drawText("Example Co.", 100f, 200f, textPaint)

            return bitmap
        }
    }
}
