/*
 * Checks YuvToRgbConverter on YUV_420_888 images that are built in memory from fake planes and
 * converted into ARGB bitmaps. image lays out a checkerboard of red and blue 2x2 blocks, with one
 * chroma sample per block, padded rows and separate or interleaved chroma. assertBlocks then
 * compares every pixel with its block's colour, allowing one step per channel. Uniform planes with
 * neutral chroma check that greys come out exact.
 */
package sdk.capture.camera.imaging.yuv

import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.ImageFormat
import android.media.Image
import org.robolectric.RuntimeEnvironment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.nio.ByteBuffer
import kotlin.math.abs

@RunWith(RobolectricTestRunner::class)
class YuvToRgbConverterTest {

    private class Yuv(val y: Int, val u: Int, val v: Int)

    // Full-range BT.601 values of the colours; the converter is exact to within one step.
    private val red = Yuv(76, 85, 255)
    private val blue = Yuv(29, 255, 107)

    /**
     * Hands out the strides and the buffer as given, so any handling of padding is the converter's
     * own.
     */
    private class FakePlane(private val buffer: ByteBuffer, private val rowStride: Int, private val pixelStride: Int) :
        Image.Plane() {
        override fun getRowStride() = rowStride
        override fun getPixelStride() = pixelStride
        override fun getBuffer() = buffer
    }

    private class FakeImage(private val width: Int, private val height: Int, private val planes: Array<Plane>) : Image() {
        override fun getFormat() = ImageFormat.YUV_420_888
        override fun getWidth() = width
        override fun getHeight() = height
        override fun getTimestamp() = 0L
        override fun getTransform() = 0
        override fun getScalingMode() = 0
        override fun getPlanes() = planes
        override fun close() {}
    }

    /**
     * A 4x4 image of four 2x2 blocks (red, blue / blue, red). Padding bytes are 0x55, so a stride
     * that is not honoured reads wrong values. With [interleaved] U and V share one buffer
     * (U at even, V at odd bytes, pixel stride 2), as NV12 does.
     */
    private fun image(yRowStride: Int, uvRowStride: Int, interleaved: Boolean): Image {
        val blocks = arrayOf(arrayOf(red, blue), arrayOf(blue, red))
        val yBytes = ByteArray(yRowStride * 4) { 0x55 }
        for (row in 0 until 4) for (col in 0 until 4) {
            // The block index is row / 2, col / 2: pixel row 3, column 1 reads block [1][0], which
            // is blue.
            yBytes[row * yRowStride + col] = blocks[row / 2][col / 2].y.toByte()
        }
        val uvPixelStride = if (interleaved) 2 else 1
        // Chroma is halved in both directions, giving two rows of two samples, each row
        // uvRowStride bytes long.
        val uBytes = ByteArray(uvRowStride * 2) { 0x55 }
        val vBytes = ByteArray(uvRowStride * 2) { 0x55 }
        for (row in 0 until 2) for (col in 0 until 2) {
            // For example, with uvRowStride 6 and interleaving, row 1, column 1 sits at 6 + 2 = 8,
            // and its V at 9.
            val at = row * uvRowStride + col * uvPixelStride
            uBytes[at] = blocks[row][col].u.toByte()
            if (interleaved) uBytes[at + 1] = blocks[row][col].v.toByte() else vBytes[at] = blocks[row][col].v.toByte()
        }
        val uBuffer = ByteBuffer.wrap(uBytes)
        // The V buffer views the same array from its second byte. V's index 0 is therefore U's
        // index 1, and the same strides reach every V sample.
        val vBuffer = if (interleaved) ByteBuffer.wrap(uBytes, 1, uBytes.size - 1).slice() else ByteBuffer.wrap(vBytes)
        return FakeImage(
            4, 4, arrayOf(
                FakePlane(ByteBuffer.wrap(yBytes), yRowStride, 1),
                FakePlane(uBuffer, uvRowStride, uvPixelStride),
                FakePlane(vBuffer, uvRowStride, uvPixelStride)
            )
        )
    }

    private fun convert(image: Image): Bitmap {
        val output = Bitmap.createBitmap(image.width, image.height, Bitmap.Config.ARGB_8888)
        YuvToRgbConverter(RuntimeEnvironment.getApplication()).convert(image, output)
        return output
    }

    private fun assertColor(expected: Int, actual: Int) {
        val close = abs(Color.red(expected) - Color.red(actual)) <= 1 &&
            abs(Color.green(expected) - Color.green(actual)) <= 1 &&
            abs(Color.blue(expected) - Color.blue(actual)) <= 1 &&
            Color.alpha(actual) == 255
        assertTrue("expected #%08X, was #%08X".format(expected, actual), close)
    }

    private fun assertBlocks(bitmap: Bitmap) {
        for (row in 0 until 4) for (col in 0 until 4) {
            // Blocks whose sum is even are red: the top-left and the bottom-right.
            val isRed = (row / 2 + col / 2) % 2 == 0
            assertColor(if (isRed) Color.RED else Color.BLUE, bitmap.getPixel(col, row))
        }
    }

    @Test
    fun planarWithPaddedRows() {
        // Rows of 4 luma bytes and 2 chroma bytes, padded to 8 and 4.
        assertBlocks(convert(image(yRowStride = 8, uvRowStride = 4, interleaved = false)))
    }

    @Test
    fun interleavedChromaWithPaddedRows() {
        // An interleaved chroma row uses 4 bytes, U V U V, padded to 6.
        assertBlocks(convert(image(yRowStride = 6, uvRowStride = 6, interleaved = true)))
    }

    @Test
    fun greysKeepTheirLuma() {
        for (luma in intArrayOf(0, 128, 255)) {
            // A 2x2 image needs one chroma sample. 128 is neutral, so each grey must match its
            // luma exactly, with no tolerance.
            val plane = { value: Int -> FakePlane(ByteBuffer.wrap(ByteArray(4) { value.toByte() }), 2, 1) }
            val bitmap = convert(FakeImage(2, 2, arrayOf(plane(luma), plane(128), plane(128))))
            assertEquals(Color.rgb(luma, luma, luma), bitmap.getPixel(1, 1))
        }
    }
}
