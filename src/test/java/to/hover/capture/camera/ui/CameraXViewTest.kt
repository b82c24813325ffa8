/*
 * Tests the platform CameraX CameraView through ReactHost: a full photo with its EXIF, preview,
 * thumbnail and gallery copy; the error path without a folder; the flash mode carried into the
 * capture; and pinch-to-zoom within the camera's zoom range. The helpers render a view with
 * cameraType platform and call takePhoto on the CameraViewManager. They read results back from the
 * returned map, decoding only image bounds or single EXIF tags. Each test builds its own host and
 * unmounts its views at the end.
 */
package to.hover.capture.camera.ui

import android.content.ContentUris
import android.content.ContentValues
import android.content.pm.PackageManager
import android.graphics.BitmapFactory
import android.provider.MediaStore
import android.view.MotionEvent
import android.view.View
import androidx.camera.core.Camera
import androidx.camera.core.CameraSelector
import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.exifinterface.media.ExifInterface
import app.capture.camera.kit.R
import java.io.ByteArrayOutputStream
import java.io.File
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import to.hover.android.app.example.ReactHost

@RunWith(RobolectricTestRunner::class)
class CameraXViewTest {
    @get:Rule val tmp = TemporaryFolder()

    /**
     * inJustDecodeBounds reads only the header, so the size comes back as "WxH" without loading
     * pixels.
     */
    private fun size(path: Any?) = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        .also { BitmapFactory.decodeFile(path as String, it) }.let { "${it.outWidth}x${it.outHeight}" }

    /**
     * Reads one EXIF tag from the file at the result map's uri.
     */
    private fun exif(result: Any?, tag: String) = ExifInterface((result as Map<*, *>)["uri"] as String).getAttribute(tag)

    private fun platformView(host: ReactHost, props: Map<String, Any?>) =
        host.render("CameraView", mapOf("cameraType" to "platform") + props)

    /**
     * When given, path takes the place of the view's captureDirectory, as the flash test shows.
     */
    private fun takePhoto(host: ReactHost, tag: Int, path: String? = null) =
        host.call("CameraViewManager", "takePhoto", tag, path, null) as Map<*, *>

    @Test
    fun takesAPhotoThroughTheHost() {
        val host = ReactHost()
        val dir = tmp.newFolder("shots")
        // Robolectric closes MediaStore streams by reflection that Java 17 refuses without
        // --add-opens java.base/java.io, so the gallery copy goes to a stream registered for the next row.
        val resolver = host.activity.contentResolver
        val media = MediaStore.Images.Media.EXTERNAL_CONTENT_URI
        // A row inserted first fixes the id of the next insert, so the stream registered for row +
        // 1 receives the app's gallery copy.
        val row = ContentUris.parseId(resolver.insert(media, ContentValues().apply {
            put(MediaStore.MediaColumns.DISPLAY_NAME, "other.jpg") })!!)
        val gallery = ByteArrayOutputStream()
        shadowOf(resolver).registerOutputStream(ContentUris.withAppendedId(media, row + 1), gallery)
        val tag = platformView(host, mapOf("captureDirectory" to dir.absolutePath, "albumName" to "roof",
            "saveToGallery" to true))

        // Asked before the preview is laid out: it waits for the binding, then runs.
        var laidOut = false
        // pump runs while the promise is pending. Its first run checks that nothing has been
        // written yet, then resumes the host and feeds GPS and compass readings, so they are
        // current when the capture goes ahead.
        val result = host.call("CameraViewManager", "takePhoto", tag, null, null, pump = {
            if (!laidOut) {
                assertEquals(0, dir.list()!!.size)
                laidOut = true
                host.resume()
                host.gpsFix(52.52, -13.4)
                host.compass(45.0)
            }
        }) as Map<*, *>

        assertNull(result["error"])
        val photo = File(result["uri"] as String)
        assertEquals(dir, photo.parentFile)
        assertEquals("${result["uuid"]}.jpg", photo.name)
        // 1920x1440 is the default reduced size, against 4032x3024 at full resolution in the flash
        // test.
        assertEquals("1920x1440", size(photo.path))
        // ROTATE_90 because the pixels are stored sideways; the preview and thumbnail below are
        // turned upright instead.
        assertEquals(ExifInterface.ORIENTATION_ROTATE_90.toString(), exif(result, ExifInterface.TAG_ORIENTATION))
        assertEquals("4380/1000", exif(result, ExifInterface.TAG_FOCAL_LENGTH))
        // Degrees, minutes, seconds: 52.52 is 52°, 0.52 × 60 = 31.2 minutes, and 0.2 × 60 = 12
        // seconds, stored as 12000/1000.
        assertEquals("52/1,31/1,12000/1000", exif(result, ExifInterface.TAG_GPS_LATITUDE))
        assertEquals("N", exif(result, ExifInterface.TAG_GPS_LATITUDE_REF))
        // 13.4 is 13° and 0.4 × 60 = 24 minutes with 0 seconds; the minus sign becomes the W
        // reference.
        assertEquals("13/1,24/1,0/1000", exif(result, ExifInterface.TAG_GPS_LONGITUDE))
        assertEquals("W", exif(result, ExifInterface.TAG_GPS_LONGITUDE_REF))
        // 45 × 10000 = 450000; in EXIF the reference M means a magnetic heading.
        assertEquals("450000/10000", exif(result, ExifInterface.TAG_GPS_IMG_DIRECTION))
        assertEquals("M", exif(result, ExifInterface.TAG_GPS_IMG_DIRECTION_REF))
        assertEquals(android.os.Build.MANUFACTURER, exif(result, ExifInterface.TAG_MAKE))
        assertEquals(android.os.Build.MODEL, exif(result, ExifInterface.TAG_MODEL))
        // Upright (the photo is turned 90 degrees), the preview 1024x768 and the thumbnail 500x500 bounded.
        val tmpDir = File(host.activity.noBackupFilesDir, "tmp")
        // Preview and thumbnail go to noBackupFilesDir/tmp, not the capture folder.
        assertEquals(tmpDir, File(result["preview"] as String).parentFile)
        assertEquals(tmpDir, File(result["thumbnail"] as String).parentFile)
        // Upright, 1920x1440 is 1440x1920; scaled to a long side of 1024 it is 768x1024, and to
        // 500 it is 375x500.
        assertEquals("768x1024", size(result["preview"]))
        assertEquals("375x500", size(result["thumbnail"]))
        // The gallery copy
        val values = shadowOf(resolver).insertStatements.last().contentValues
        // The album name is appended to the fixed relative path under Pictures.
        assertEquals("Pictures/FIELDCAM/roof", values.getAsString(MediaStore.MediaColumns.RELATIVE_PATH))
        assertEquals(photo.name, values.getAsString(MediaStore.MediaColumns.DISPLAY_NAME))
        // The gallery copy must match the saved JPEG byte for byte.
        assertArrayEquals(photo.readBytes(), gallery.toByteArray())
        host.unmount(tag)
    }

    @Test
    fun withoutAFolderResolvesAnErrorAndToasts() {
        val host = ReactHost()
        val tag = platformView(host, emptyMap())
        host.resume()

        val result = takePhoto(host, tag)

        // The error text contains the exception's stack trace, hence the newline, tab and "at "
        // after the message.
        assertTrue(result["error"] as String, (result["error"] as String).contains("No capture dir was set\n\tat "))
        // The toast text ends with a space and is matched as it is.
        assertEquals("Couldn't take photo ", ShadowToast.getTextOfLatestToast())
        host.unmount(tag)
    }

    @Test
    fun theFlashModeReachesTheCapture() {
        val host = ReactHost()
        val tag = platformView(host, mapOf("captureDirectory" to tmp.newFolder().absolutePath, "flashMode" to "ON",
            "saveToGallery" to false))
        // At full resolution the camera's EXIF stays: flash 0x09 fired (on), 0x18 auto, 0x10 off.
        (host.view(tag) as CameraView).setEnableReducedImgRes(false)
        host.resume()
        val photo = takePhoto(host, tag)
        assertEquals("4032x3024", size(photo["uri"]))
        assertEquals("9", exif(photo, ExifInterface.TAG_FLASH))
        // setProp changes the flash mode of the mounted view; the next photo picks it up.
        host.setProp(tag, "flashMode", "AUTO")
        assertEquals("24", exif(takePhoto(host, tag), ExifInterface.TAG_FLASH))
        host.setProp(tag, "flashMode", "OFF")
        assertEquals("16", exif(takePhoto(host, tag), ExifInterface.TAG_FLASH))
        host.unmount(tag)

        // A device without a flash captures with it off, whatever is asked; an explicit path is used.
        shadowOf(host.activity.packageManager).setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, false)
        // This view has no captureDirectory, so the folder comes only from the path given to
        // takePhoto.
        val other = platformView(host, mapOf("flashMode" to "ON", "saveToGallery" to false))
        (host.view(other) as CameraView).setEnableReducedImgRes(false)
        host.idle()
        val dir = tmp.newFolder()
        val result = takePhoto(host, other, dir.absolutePath)
        assertEquals(dir, File(result["uri"] as String).parentFile)
        assertEquals("16", exif(result, ExifInterface.TAG_FLASH))
        host.unmount(other)
    }

    @Test
    fun pinchZoomStaysInTheCameraRangeAndResetsWhenDisabled() {
        val host = ReactHost()
        val tag = platformView(host, mapOf("enablePinchToZoom" to true))
        host.resume()
        // The bound camera: binding no use cases returns it.
        val camera: Camera = ProcessCameraProvider.getInstance(host.activity).get()
            .bindToLifecycle(host.activity, CameraSelector.Builder().build())
        // Reads the bound camera's current zoom ratio from its ZoomState.
        val zoom = { camera.cameraInfo.zoomState.value!!.zoomRatio }
        val view = host.view(tag).findViewById<View>(R.id.camera_view)!!
        // Simulates a two-finger pinch: each entry of spans is the distance between the fingers
        // for one event, centered on x = 1000.
        val pinch = { spans: List<Float> ->
            val props = Array(2) { MotionEvent.PointerProperties().apply { id = it; toolType = MotionEvent.TOOL_TYPE_FINGER } }
            // Second finger down, moves (the first one starts the gesture), second finger up
            (spans + spans.last()).forEachIndexed { i, span ->
                val coords = Array(2) { MotionEvent.PointerCoords().apply { x = 1000f + (it - 0.5f) * span; y = 500f } }
                // The first event puts the second finger down and the extra repeated last span
                // lifts it; pointer index 1 is shifted into both actions.
                val action = when (i) {
                    0 -> MotionEvent.ACTION_POINTER_DOWN or (1 shl MotionEvent.ACTION_POINTER_INDEX_SHIFT)
                    spans.size -> MotionEvent.ACTION_POINTER_UP or (1 shl MotionEvent.ACTION_POINTER_INDEX_SHIFT)
                    else -> MotionEvent.ACTION_MOVE
                }
                // Two pointers, with events 10 ms apart.
                view.dispatchTouchEvent(MotionEvent.obtain(0, 10L * i, action, 2, props, coords, 0, 0, 1f, 1f, 0, 0, 0, 0))
            }
        }

        // Spreading the fingers to twice their span doubles the change: 1 x 3, then 3 x 3 held at the maximum 4.
        pinch(listOf(400f, 440f, 880f))
        assertEquals(3f, zoom(), 0f)
        pinch(listOf(400f, 440f, 880f))
        assertEquals(4f, zoom(), 0f)
        // Closing to three quarters halves it.
        pinch(listOf(1760f, 1800f, 1350f))
        assertEquals(2f, zoom(), 0f)

        // Turning pinch off is expected to reset the zoom to 1, and a later pinch must leave it
        // there.
        host.setProp(tag, "enablePinchToZoom", false)
        assertEquals(1f, zoom(), 0f)
        pinch(listOf(400f, 440f, 880f))
        assertEquals(1f, zoom(), 0f)
        host.unmount(tag)
    }
}
