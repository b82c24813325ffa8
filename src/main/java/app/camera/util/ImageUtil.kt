/*
 * Makes the upright, downscaled copies that the preview and thumbnail files are written from. A
 * scale factor capped at 1 picks the fitting size, createScaledBitmap filters the pixels, and
 * BitmapUtils.rotate applies the EXIF rotation. Only the intermediate scaled bitmap is recycled
 * here, so the input and the returned bitmap stay the caller's to recycle.
 */
package app.camera.util

import android.graphics.Bitmap
import kit.capture.sdk.imaging.bitmap.BitmapUtils
import kotlin.math.min
import kotlin.math.roundToInt

/**
 * Scaling of decoded photos for their preview and thumbnail files.
 */
object ImageUtil {
    /**
     * A new bitmap: [bitmap] scaled to fit within [maxWidth] x [maxHeight] with its aspect ratio
     * kept (never enlarged), then turned clockwise by [rotationDegrees] (the EXIF rotation) so it
     * stands upright. A 4000x3000 photo at 1024x768 and 90 degrees gives 768x1024. The input is
     * left as it was, so the caller can recycle both.
     */
    fun getScaledBitmap(bitmap: Bitmap, maxWidth: Int, maxHeight: Int, rotationDegrees: Int): Bitmap {
        // A 4000x3000 photo into 1024x768 gives 0.256; an 800x600 photo gives 1 and is not
        // enlarged.
        val scale = min(1f, min(maxWidth.toFloat() / bitmap.width, maxHeight.toFloat() / bitmap.height))
        // coerceAtLeast(1) stops a very thin image from rounding to a zero side.
        val width = (bitmap.width * scale).roundToInt().coerceAtLeast(1)
        val height = (bitmap.height * scale).roundToInt().coerceAtLeast(1)
        val scaled = if (width != bitmap.width || height != bitmap.height) {
            Bitmap.createScaledBitmap(bitmap, width, height, true)
        } else {
            bitmap
        }
        // rotate always returns a new bitmap; the scaled copy is dropped once it has been turned.
        return BitmapUtils.rotate(scaled, rotationDegrees).also {
            if (scaled !== bitmap) scaled.recycle()
        }
    }
}
