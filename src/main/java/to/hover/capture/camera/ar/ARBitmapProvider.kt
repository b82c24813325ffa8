/*
 * Turns an ARCore frame's camera image into an RGB bitmap the first time the bitmap is read, then
 * caches it so later reads return the same bitmap without acquiring another image. close releases
 * the acquired image, and does nothing if the bitmap was never read.
 */
package to.hover.capture.camera.ar

import android.graphics.Bitmap
import android.media.Image
import android.media.ThumbnailUtils
import com.google.ar.core.Frame
import sdk.capture.camera.imaging.yuv.YuvToRgbConverter

class ARBitmapProvider(
    private val frame: Frame,
    private val yuvToRgbConverter: YuvToRgbConverter,
    private val dataMode: CameraMode
) : ArCameraImage {

    private var image: Image? = null
    private var cachedBitmap: Bitmap? = null

    override fun close() {
        image?.close()
    }

    @get:Throws(NotYetAvailableException::class)
    override val bitmap: Bitmap
        get() {
        cachedBitmap?.let {
            return it
        }

        // An ARCore NotYetAvailableException is rethrown as this package's own type. Nothing is
        // cached in that case, so a later read tries again. The acquired image is kept only so
        // close can release it.
        val theImage = try {
            frame.acquireCameraImage()
        } catch (e: com.google.ar.core.exceptions.NotYetAvailableException) {
            throw NotYetAvailableException(e)
        }
        image = theImage
        var bitmap = Bitmap.createBitmap(
            theImage.width,
            theImage.height,
            Bitmap.Config.ARGB_8888
        )
        yuvToRgbConverter.convert(theImage, bitmap)
        // Playback frames are reduced to 640x360 with ThumbnailUtils.extractThumbnail, which
        // center-crops to that aspect ratio.
        if (dataMode == CameraMode.PLAYBACK) {
            bitmap =
                ThumbnailUtils.extractThumbnail(bitmap, 640, 360)
        }
        cachedBitmap = bitmap

        return bitmap
    }
}
