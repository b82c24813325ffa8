/*
 * Builds new bitmaps from existing ones. rotate copies every pixel by index into a fresh ARGB_8888
 * array, handling quarter turns only. blur chains a filtered scale, an optional rotate and a
 * Toolkit blur with a fixed radius, giving the frame that line detection reads.
 */
package kit.capture.sdk.imaging.bitmap

import android.graphics.Bitmap
import com.google.android.renderscript.Toolkit

/**
 * Rotation and the blurred frame for line detection; each call returns a new bitmap and leaves
 * its input as it was.
 */
object BitmapUtils {
    private const val BLUR_RADIUS = 4

    /**
     * Turns the bitmap clockwise by [degrees], taken in quarter turns (90 gives a w x h bitmap as
     * h x w). The pixels are moved directly, so no filtering happens.
     */
    fun rotate(bitmap: Bitmap, degrees: Int): Bitmap {
        // floorMod keeps negative angles in range, so -90 gives 270 and three turns; an angle
        // between quarters rounds down, so 100 gives one turn.
        val turns = Math.floorMod(degrees, 360) / 90
        val w = bitmap.width
        val h = bitmap.height
        val src = IntArray(w * h)
        bitmap.getPixels(src, 0, w, 0, 0, w, h)
        val dst = IntArray(w * h)
        for (y in 0 until h) {
            for (x in 0 until w) {
                val index = when (turns) {
                    // Example: for w = 4 and h = 2, the top-left pixel (0, 0) goes to index 0 * 2
                    // + 1 = 1, the top right of the 2-wide result.
                    1 -> x * h + (h - 1 - y)
                    2 -> (h - 1 - y) * w + (w - 1 - x)
                    3 -> (w - 1 - x) * h + y
                    else -> y * w + x
                }
                dst[index] = src[y * w + x]
            }
        }
        // An odd number of quarter turns swaps width and height.
        val odd = turns % 2 == 1
        return Bitmap.createBitmap(dst, if (odd) h else w, if (odd) w else h, Bitmap.Config.ARGB_8888)
    }

    /**
     * The frame line detection runs on: [bitmap] scaled to [width] x [height], turned clockwise by
     * [rotation] degrees, then blurred so noise gives fewer edges.
     */
    fun blur(bitmap: Bitmap, width: Int, height: Int, rotation: Int): Bitmap {
        val scaled = Bitmap.createScaledBitmap(bitmap, width, height, true)
        val input = if (rotation != 0) rotate(scaled, rotation) else scaled
        val output = Bitmap.createBitmap(input.width, input.height, Bitmap.Config.ARGB_8888)
        Toolkit.blur(input, output, BLUR_RADIUS)
        return output
    }
}
