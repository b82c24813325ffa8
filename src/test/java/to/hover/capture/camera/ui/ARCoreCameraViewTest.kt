/*
 * Drives ARCoreCameraView directly, without the React layer, over a real ArSessionManagerImpl.
 * arView initializes the view with the test's location and motion providers, resumes it and calls
 * its GL surface callbacks by hand, so each onDrawFrame advances the session. Results come back
 * through one ImageCaptureCallback that stores the last success or error in fields the tests poll.
 * The tests cover a photo that waits for a known device orientation, a failed save followed by a
 * good one, playback of a recorded dataset, and how ARCore install failures turn into user-facing
 * strings.
 */
package to.hover.capture.camera.ui

import android.app.Activity
import android.graphics.BitmapFactory
import android.location.Location
import android.widget.FrameLayout
import androidx.exifinterface.media.ExifInterface
import androidx.lifecycle.MutableLiveData
import app.capture.camera.sdk.R
import com.google.ar.core.ArCoreApk
import com.google.ar.core.exceptions.*
import java.io.File
import java.nio.file.Files
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast
import to.hover.android.app.example.ReactHost
import to.hover.capture.camera.ar.ARCapture
import to.hover.capture.camera.ar.ArExtraData
import to.hover.capture.camera.ar.ArSessionManager
import to.hover.capture.camera.ar.ArSessionManagerImpl
import to.hover.capture.camera.output.ImageCaptureCallback
import to.hover.capture.camera.output.ImageCaptureError
import to.hover.capture.camera.output.ImageCaptureResult
import to.hover.capture.camera.sensor.LocationAzimuthProvider
import to.hover.capture.core.sensor.MotionManager

@RunWith(RobolectricTestRunner::class)
class ARCoreCameraViewTest {

    /**
     * JUnit makes a new instance for each test, so every test gets its own folder and cv.json
     * never carries over.
     */
    private val dir: File = Files.createTempDirectory("arview").toFile()
    private val host = ReactHost() // the device: back camera mounted at 90 degrees
    /**
     * Serves as both rotation and deviceOrientation of the motion provider; until a value is set,
     * the view treats the orientation as unknown.
     */
    private val turns = MutableLiveData<Int>()
    /**
     * The callback sets these fields; tests loop until one of them is non-null.
     */
    private var result: ImageCaptureResult? = null
    private var error: ImageCaptureError? = null
    private val callback = object : ImageCaptureCallback {
        override fun onCaptureSucceeded(result: ImageCaptureResult) { this@ARCoreCameraViewTest.result = result }
        override fun onCaptureFailed(error: ImageCaptureError) { this@ARCoreCameraViewTest.error = error }
    }

    /** A bare AR view over [manager], resumed, its GL surface made. */
    private fun arView(manager: ArSessionManager) = ARCoreCameraView(host.activity).also {
        host.activity.setContentView(it)
        // The location provider reports azimuth 270 and a position at latitude 52.5, longitude
        // -13.4, which the EXIF checks below expect as N, W and 2700000/10000.
        it.initializeView(true, false, host.activity, host.activity, object : LocationAzimuthProvider {
            override fun getAzimuth() = 270
            override fun getLocation() = Location("gps").apply { latitude = 52.5; longitude = -13.4 }
        }, object : MotionManager {
            override val rotation = turns
            override val deviceOrientation = turns
        }, manager)
        // The view is resumed and its surface created and sized before any frame is drawn; the
        // GL10 and EGLConfig arguments are passed as null.
        host.resume()
        it.onSurfaceCreated(null, null)
        it.onSurfaceChanged(null, 320, 480)
    }

    @Test
    fun bareViewTakesItsOwnPhotoOnceTheDeviceOrientationIsKnown() {
        val manager = ArSessionManagerImpl(host.activity)
        val view = arView(manager)
        // Registering the callback asks for a photo into dir, which is taken on a later frame.
        view.setCaptureCallback(dir.path, callback)
        repeat(3) { view.onDrawFrame(null); host.idle() }
        assertFalse(File(dir, "cv.json").exists()) // unknown orientation: the frames are dropped
        turns.value = 3 // (90 - 3 * 90) mod 360: the image is upside down
        val end = System.currentTimeMillis() + 30_000
        // The capture runs asynchronously, so the loop keeps drawing frames, runs the main looper
        // and sleeps briefly until the callback fires or 30 seconds pass.
        while (result == null && System.currentTimeMillis() < end) { view.onDrawFrame(null); host.idle(); Thread.sleep(5) }
        val photo = result!!
        val exif = ExifInterface(photo.imagePath)
        // With turns at 3, (90 - 270) mod 360 = 180, which is EXIF orientation 3; latitude 52.5
        // gives N and longitude -13.4 gives W.
        assertEquals(listOf(photo.uuid, "3", "N", "W", "2700000/10000"), listOf(ExifInterface.TAG_IMAGE_UNIQUE_ID,
            ExifInterface.TAG_ORIENTATION, ExifInterface.TAG_GPS_LATITUDE_REF, ExifInterface.TAG_GPS_LONGITUDE_REF,
            ExifInterface.TAG_GPS_IMG_DIRECTION).map { exif.getAttribute(it) })
        val widths = listOf(photo.previewPath, photo.thumbnailPath).map {
            BitmapFactory.Options().apply { inJustDecodeBounds = true; BitmapFactory.decodeFile(it, this) }.outWidth
        }
        // Expected decoded widths: 1024 for the preview, 500 for the thumbnail.
        assertEquals(listOf(1024, 500), widths)
        // The session is finished before cv.json is read, so its world map is present.
        manager.finishSession()
        val capture = ARCapture.fromJson(File(dir, "cv.json").readText())
        // cv.json stores the same 180 degrees as a number of degrees rather than as an EXIF code.
        assertEquals(listOf(photo.uuid, 180), capture.images.single().let { listOf(it.identifier, it.orientation) })
        assertEquals(listOf(photo.uuid), capture.worldmap!!.anchors.images.map { it.identifier })
    }

    /**
     * The shared polling loop: draws frames and runs the main looper until done() holds or 30
     * seconds pass; after a timeout the caller's assertion fails.
     */
    private fun drawUntil(view: ARCoreCameraView, done: () -> Boolean) {
        val end = System.currentTimeMillis() + 30_000
        while (!done() && System.currentTimeMillis() < end) { view.onDrawFrame(null); host.idle(); Thread.sleep(5) }
    }

    @Test
    fun aPhotoThatCannotBeSavedFailsAndTheNextCanBeAsked() {
        val view = arView(ArSessionManagerImpl(host.activity))
        // The orientation is known from the start, so only the folder decides whether the photo
        // succeeds.
        turns.value = 1
        // An existing empty file given as the capture folder cannot hold images, so saving fails
        // with IOException in the error message.
        view.setCaptureCallback(File(dir, "file").apply { writeText("") }.path, callback)
        drawUntil(view) { error != null }
        assertTrue(error.toString(), error!!.message!!.contains("IOException"))
        // Registering again with the real folder checks that one failure does not block the next
        // photo.
        view.setCaptureCallback(dir.path, callback)
        drawUntil(view) { result != null }
        assertEquals(dir, File(result!!.imagePath).parentFile)
    }

    /** Played back, a frame whose recorded capture flag is set is saved into the capture folder. */
    @Test
    fun aRecordedCaptureIsSavedWhenPlayedBack() {
        // Recording target; the same path is later read back for playback.
        val dataset = File(dir, "walk.mp4").path
        val recorder = ArSessionManagerImpl(host.activity)
        // The last two arguments of resumeSession are the playback and recording paths: null,
        // dataset records here, and dataset, null below plays back.
        recorder.resumeSession(FrameLayout(host.activity), host.activity, null, dataset)
        // Two frames are recorded with extra data whose last field is the capture flag, false then
        // true, so only the second should become a photo.
        recorder.withSession { s -> listOf(false, true).forEach { flag -> s.acquireFrame { ArExtraData(null, 0, 90, flag) } } }
        recorder.finishSession()
        val player = ArSessionManagerImpl(host.activity)
        player.resumeSession(FrameLayout(host.activity), host.activity, dataset, null)
        val view = arView(player)
        // setCaptureDir only sets the folder and requests no photo, so the one .jpg expected must
        // come from the flagged frame.
        view.setCaptureDir(dir.path)
        turns.value = 1
        drawUntil(view) { File(dir, "cv.json").exists() }
        assertEquals(1, dir.list()!!.count { it.endsWith(".jpg") })
    }

    /**
     * A manager whose ArCoreApk.requestInstall returns or throws whatever outcome gives, so each
     * failure path of resumeSession can be forced.
     */
    private fun installing(outcome: () -> ArCoreApk.InstallStatus) = ArSessionManagerImpl(host.activity, object : ArCoreApk() {
        override fun requestInstall(activity: Activity?, userRequestedInstall: Boolean) = outcome()
    })

    @Test
    fun arCoreFailuresShowTheirStringAndLeaveTheViewNotReady() {
        val s = { id: Int -> host.activity.getString(id) }
        // Not installed and declined both ask for an install, too old asks for an upgrade, an
        // incompatible device is unsupported, and any other exception gives the generic error.
        mapOf(
            UnavailableArcoreNotInstalledException() to s(R.string.arcore_install_required),
            UnavailableUserDeclinedInstallationException() to s(R.string.arcore_install_required),
            UnavailableSdkTooOldException() to s(R.string.arcore_upgrade_required),
            UnavailableDeviceNotCompatibleException() to s(R.string.arcore_device_not_supported),
            IllegalStateException() to s(R.string.arcore_generic_error),
            null to null, // an install prompt fails without a message
        ).forEach { (e, text) ->
            val manager = installing { e?.let { throw it } ?: ArCoreApk.InstallStatus.INSTALL_REQUESTED }
            assertEquals(ArSessionManager.Result.Failure(text), manager.resumeSession(FrameLayout(host.activity), host.activity, null, null))
        }
        // A view over a failing manager shows the failure as a toast.
        val view = arView(installing { throw UnavailableSdkTooOldException() })
        assertEquals(s(R.string.arcore_upgrade_required), ShadowToast.getTextOfLatestToast())
        // A photo asked for afterwards fails at once with the not-ready string.
        view.setCaptureCallback(dir.path, callback)
        assertEquals(s(R.string.arcore_take_photo_not_ready), error?.message)
    }
}
