/*
 * Checks that resizePhoto shrinks a JPEG in place toward 1920x1440 while keeping its EXIF
 * orientation and focal length, and that writeLocationExif writes the GPS position and the
 * magnetic image direction. jpeg writes a blank bitmap to a temporary file and only then tags it,
 * so there are tags for resizePhoto to carry over. resized runs resizePhoto on such a file,
 * asserts that both tags survived and returns the new size as "WxH", so each case is one
 * comparison.
 */
package app.camera.imaging

import android.graphics.Bitmap
import android.location.Location
import androidx.exifinterface.media.ExifInterface
import java.io.File
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ImageUtilsTest {
    @get:Rule val tmp = TemporaryFolder()

    private fun jpeg(width: Int, height: Int): File = tmp.newFile().also { file ->
        Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).saveBitmapAsJpeg(file)
        ExifInterface(file.absolutePath).apply {
            setAttribute(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_ROTATE_90.toString())
            setAttribute(ExifInterface.TAG_FOCAL_LENGTH, "4380/1000")
            saveAttributes()
        }
    }

    private fun resized(width: Int, height: Int): String {
        val file = jpeg(width, height)
        resizePhoto(file, 1920, 1440)
        val exif = ExifInterface(file.absolutePath)
        // "6" is the stored form of the ORIENTATION_ROTATE_90 that jpeg set.
        assertEquals("6", exif.getAttribute(ExifInterface.TAG_ORIENTATION))
        assertEquals("4380/1000", exif.getAttribute(ExifInterface.TAG_FOCAL_LENGTH))
        return readImageSize(file.absolutePath).let { (w, h) -> "${w}x$h" }
    }

    @Test
    fun resizesTowardTheTargetSidesKeepingOrientationAndFocalLength() {
        // Subsampled by 2 then scaled, or scaled only: both land on the target sides.
        assertEquals("1920x1440", resized(4000, 3000))
        assertEquals("1920x1440", resized(2400, 1800))
        // A portrait photo stays portrait: the target's longer side goes to the photo's longer
        // side.
        assertEquals("1440x1920", resized(3000, 4000))
        // A square must fit inside both target sides, so the shorter one, 1440, bounds it.
        assertEquals("1440x1440", resized(3000, 3000))
        // Not larger than the target on both sides: left as it is.
        val small = jpeg(1920, 1440)
        val bytes = small.readBytes()
        resizePhoto(small, 1920, 1440)
        // The bytes are equal, so the file is not even rewritten.
        assertArrayEquals(bytes, small.readBytes())
        assertEquals("1440x1000", resized(1440, 1000))
    }

    @Test
    fun writesTheLocationAndTheMagneticDirection() {
        val file = jpeg(8, 6)
        val exif = ExifInterface(file.absolutePath)
        // Degrees, minutes and thousandths of seconds; the sign goes to the ref.
        writeLocationExif(exif, Location("gps").apply { latitude = -33.515625; longitude = 151.2109375 }, 360)
        // 33.515625 degrees gives 33, then 0.515625 x 60 = 30.9375 minutes gives 30, then 0.9375 x
        // 60 = 56.25 seconds, written as 56250/1000.
        assertEquals("33/1,30/1,56250/1000", exif.getAttribute(ExifInterface.TAG_GPS_LATITUDE))
        assertEquals("S", exif.getAttribute(ExifInterface.TAG_GPS_LATITUDE_REF))
        // 0.2109375 x 60 = 12.65625 minutes, and 0.65625 x 60 = 39.375 seconds.
        assertEquals("151/1,12/1,39375/1000", exif.getAttribute(ExifInterface.TAG_GPS_LONGITUDE))
        assertEquals("E", exif.getAttribute(ExifInterface.TAG_GPS_LONGITUDE_REF))
        // The bearing is stored over a denominator of 10000, so 360 becomes 3600000/10000.
        assertEquals("3600000/10000", exif.getAttribute(ExifInterface.TAG_GPS_IMG_DIRECTION))
        assertEquals("M", exif.getAttribute(ExifInterface.TAG_GPS_IMG_DIRECTION_REF))

        // The bearing range is 0..360; outside it, and with no location, neither is written.
        for ((bearing, direction) in listOf(0 to "0/10000", -1 to null, 361 to null)) {
            // Each round uses a new file, so a tag from an earlier round cannot be read back.
            val other = ExifInterface(jpeg(8, 6).absolutePath)
            writeLocationExif(other, null, bearing)
            assertEquals(direction, other.getAttribute(ExifInterface.TAG_GPS_IMG_DIRECTION))
            assertNull(other.getAttribute(ExifInterface.TAG_GPS_LATITUDE))
        }
    }
}
