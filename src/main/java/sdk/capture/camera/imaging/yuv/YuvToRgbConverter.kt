/*
 * Turns camera frames into ARGB pixels one at a time. convert reads Y, U and V from their planes,
 * applies the matrix in fixed point and clamps each channel. It then copies the shared pixel array
 * into the output bitmap. That array is kept between calls and only grows, which is why convert is
 * synchronized.
 */
package sdk.capture.camera.imaging.yuv

import android.content.Context
import android.graphics.Bitmap
import android.media.Image

/**
 * Converts YUV_420_888 camera images to ARGB bitmaps with the full-range BT.601 (JFIF) matrix:
 * R = Y + 1.402 V', G = Y - 0.344 U' - 0.714 V', B = Y + 1.772 U' with U' = U - 128, V' = V - 128.
 * Each plane is read through its own row and pixel stride, so planar and interleaved (NV21/NV12)
 * layouts both convert.
 */
class YuvToRgbConverter(@Suppress("UNUSED_PARAMETER") context: Context) {
    /**
     * Reused across calls; it grows to the largest width x height seen and never shrinks.
     */
    private var pixels = IntArray(0)

    /** Writes the image's width x height pixels into the top left of [output]. */
    @Synchronized
    fun convert(image: Image, output: Bitmap) {
        val width = image.width
        val height = image.height
        val (yPlane, uPlane, vPlane) = image.planes
        val yBuffer = yPlane.buffer
        val uBuffer = uPlane.buffer
        val vBuffer = vPlane.buffer
        val yRowStride = yPlane.rowStride
        val yPixelStride = yPlane.pixelStride
        val uRowStride = uPlane.rowStride
        val uPixelStride = uPlane.pixelStride
        val vRowStride = vPlane.rowStride
        val vPixelStride = vPlane.pixelStride
        if (pixels.size < width * height) pixels = IntArray(width * height)

        for (row in 0 until height) {
            // The chroma planes are subsampled by two in both directions.
            val uRow = (row shr 1) * uRowStride
            val vRow = (row shr 1) * vRowStride
            for (col in 0 until width) {
                val y = yBuffer.get(row * yRowStride + col * yPixelStride).toInt() and 0xFF
                // col shr 1 picks the shared chroma sample, so columns 4 and 5 both read sample 2.
                val u = (uBuffer.get(uRow + (col shr 1) * uPixelStride).toInt() and 0xFF) - 128
                val v = (vBuffer.get(vRow + (col shr 1) * vPixelStride).toInt() and 0xFF) - 128
                // Coefficients in 16.16 fixed point, rounded to nearest.
                val r = y + ((91881 * v + 32768) shr 16)
                val g = y - ((22554 * u + 46802 * v + 32768) shr 16)
                val b = y + ((116130 * u + 32768) shr 16)
                // Clamping keeps each channel in one byte so it cannot spill into its neighbour; y
                // = 250, v = 100 gives r = 390, stored as 255.
                pixels[row * width + col] = (0xFF shl 24) or
                    (r.coerceIn(0, 255) shl 16) or
                    (g.coerceIn(0, 255) shl 8) or
                    b.coerceIn(0, 255)
            }
        }
        // The row stride is width, matching how pixels was filled; output must be at least width x
        // height.
        output.setPixels(pixels, 0, width, 0, 0, width, height)
    }
}
