/*
 * Checks two groups of ArUtils helpers under Robolectric: writing EXIF tags into a JPEG, and
 * turning camera intrinsics and session anchors into nested float arrays. The EXIF test makes a
 * small JPEG once and opens a new ExifInterface for every case, so each write is judged on its
 * own. The matrix test needs a resumed and updated ARCore Session before it can create and list
 * anchors.
 */
package to.hover.capture.camera.ar

import android.graphics.Bitmap
import androidx.exifinterface.media.ExifInterface
import com.google.ar.core.Pose
import com.google.ar.core.Session
import java.io.File
import kotlin.math.sqrt
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class ArUtilsTest {

    @Test
    fun exifOrientationAndFocalLengthStrings() {
        // An 8x8 bitmap compressed to JPEG gives ExifInterface a real file to read.
        val jpeg = File.createTempFile("exif", ".jpg").apply {
            outputStream().use { Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, it) }
        }
        // The orientation tag as first read; angles that writeExifTags ignores are expected to
        // leave exactly this value.
        val before = ExifInterface(jpeg.path).getAttribute(ExifInterface.TAG_ORIENTATION)
        // Right angles map to their rotation, other angles in 0..360 to normal; the rest leave it as it was
        mapOf(0 to "1", 90 to "6", 180 to "3", 270 to "8", 45 to "1", 360 to "1", -90 to before, 450 to before).forEach { (degrees, tag) ->
            val exif = ExifInterface(jpeg.path)
            // A null focal length must leave TAG_FOCAL_LENGTH unset, which is checked for every
            // angle.
            ArUtils.writeExifTags(exif, "img-1", degrees, null)
            assertEquals("at $degrees", tag, exif.getAttribute(ExifInterface.TAG_ORIENTATION))
            assertNull(exif.getAttribute(ExifInterface.TAG_FOCAL_LENGTH))
        }
        val exif = ExifInterface(jpeg.path)
        // 4.2567 times 1000 is 4256.7; the expected 4256/1000 drops the fraction rather than
        // rounding it up to 4257.
        ArUtils.writeExifTags(exif, "img-1", 90, 4.2567f)
        // Thousandths, truncated
        assertEquals(listOf("img-1", "4256/1000"), listOf(ExifInterface.TAG_IMAGE_UNIQUE_ID, ExifInterface.TAG_FOCAL_LENGTH).map { exif.getAttribute(it) })
    }

    @Test
    fun intrinsicsAndPosesAreStoredColumnByColumn() {
        val k = ArUtils.intrinsicsToMatrix(CameraIntrinsicsInfo(floatArrayOf(500f, 510f), floatArrayOf(960f, 540f), intArrayOf(1920, 1080)))
        // The resolution does not enter K. Flattened, the rows read fx,0,0 then 0,fy,0 then
        // cx,cy,1, which are K's three columns in order.
        assertEquals(listOf(500f, 0f, 0f, 0f, 510f, 0f, 960f, 540f, 1f), k.flatMap { it.toList() })
        // An anchor 1 m right, 2 m up, 3 m back, turned 90 degrees left about the vertical axis; and one
        // without an identifier
        val session = Session(RuntimeEnvironment.getApplication()).apply { resume(); update() }
        // Pose takes the translation and then the quaternion in x, y, z, w order; with w = √0.5
        // the angle is 2·acos(√0.5) = 90 degrees about y.
        val anchor = session.createAnchor(Pose(floatArrayOf(1f, 2f, 3f), floatArrayOf(0f, sqrt(0.5f), 0f, sqrt(0.5f))))
        // A second anchor at the same pose is not in the identifier map, so it is expected back
        // with an empty identifier.
        session.createAnchor(anchor.pose)
        // Identifiers are keyed by the anchor's hashCode, so the map is built from the Anchor
        // object the session returned; the test expects the anchors in creation order.
        val anchors = ArUtils.listAnchors(session, mapOf(anchor.hashCode() to "img-1"))
        assertEquals(listOf("img-1", ""), anchors.map { it.identifier })
        // Each row holds one column of the transform: the turned axes, then the translation
        val transform = floatArrayOf(0f, 0f, -1f, 0f, 0f, 1f, 0f, 0f, 1f, 0f, 0f, 0f, 1f, 2f, 3f, 1f)
        // The turn takes x (1,0,0) to (0,0,-1), the first row. The 1e-6 tolerance absorbs float
        // error in terms derived from √0.5.
        assertArrayEquals(transform, anchors[0].transform.flatMap { it.toList() }.toFloatArray(), 1e-6f)
    }
}
