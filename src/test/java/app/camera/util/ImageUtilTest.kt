/*
 * Checks that ImageUtil.getScaledBitmap fits a bitmap inside a width and height bound with its
 * aspect ratio kept, never enlarges it, and returns a bitmap separate from the input. It then
 * turns the result clockwise by the given degrees. size renders a bitmap as "WxH", so each size
 * case is one comparison.
 */
package app.camera.util

import android.graphics.Bitmap
import android.graphics.Color
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ImageUtilTest {

    private fun size(bitmap: Bitmap) = "${bitmap.width}x${bitmap.height}"

    @Test
    fun fitsWithinTheBoundsKeepingTheAspectRatio() {
        val photo = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888)
        assertEquals("200x150", size(ImageUtil.getScaledBitmap(photo, 200, 200, 0)))
        // Width allows a factor of 0.75 and height 0.5; the smaller factor wins, which gives
        // 200x150 as above.
        assertEquals("200x150", size(ImageUtil.getScaledBitmap(photo, 300, 150, 0)))
    }

    @Test
    fun neverEnlargesAndLeavesTheInputUsable() {
        val photo = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888)
        val result = ImageUtil.getScaledBitmap(photo, 1024, 768, 0)
        // Bounds larger than the bitmap leave its size as it is.
        assertEquals("40x30", size(result))
        // The caller recycles the result and then the photo, so they must be different bitmaps.
        assertNotSame(photo, result)
        result.recycle()
        assertFalse(photo.isRecycled)
    }

    @Test
    fun scalesBeforeTurningUpright() {
        val photo = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888)
        // 90 and 270 swap the sides of the fitted 200x150; 180 keeps them.
        assertEquals("150x200", size(ImageUtil.getScaledBitmap(photo, 200, 200, 90)))
        assertEquals("200x150", size(ImageUtil.getScaledBitmap(photo, 200, 200, 180)))
        assertEquals("150x200", size(ImageUtil.getScaledBitmap(photo, 200, 200, 270)))
    }

    @Test
    fun turnsClockwiseByTheDegrees() {
        // 2x1: red on the left, blue on the right.
        val photo = Bitmap.createBitmap(intArrayOf(Color.RED, Color.BLUE), 2, 1, Bitmap.Config.ARGB_8888)

        // Clockwise by 90 the left pixel goes to the top: 1x2, red above blue.
        val quarter = ImageUtil.getScaledBitmap(photo, 10, 10, 90)
        assertEquals("1x2", size(quarter))
        assertEquals(Color.RED, quarter.getPixel(0, 0))
        assertEquals(Color.BLUE, quarter.getPixel(0, 1))

        val half = ImageUtil.getScaledBitmap(photo, 10, 10, 180)
        // A turn of 180 reverses the row, so blue comes first.
        assertEquals(Color.BLUE, half.getPixel(0, 0))
        assertEquals(Color.RED, half.getPixel(1, 0))

        val threeQuarters = ImageUtil.getScaledBitmap(photo, 10, 10, 270)
        // A turn of 270 clockwise puts the right-hand pixel on top.
        assertEquals(Color.BLUE, threeQuarters.getPixel(0, 0))
        assertEquals(Color.RED, threeQuarters.getPixel(0, 1))
    }
}
