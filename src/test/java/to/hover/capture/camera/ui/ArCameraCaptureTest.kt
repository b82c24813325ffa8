/*
 * Tests AR capture end to end through ReactHost's CameraViewManager, so the AR session held by the
 * manager, cv.json and the capture log are used the way the app uses them. arView renders an
 * arCamera view, resumes the host and drives its GLSurfaceView.Renderer by hand. The stored frames
 * lambda lets photo calls and polling loops keep rendering until an asynchronous capture finishes.
 * The session outlives any one view, so every test begins and ends by switching simulation off and
 * ending the capture session.
 */
package to.hover.capture.camera.ui

import android.opengl.GLSurfaceView
import android.view.View
import androidx.exifinterface.media.ExifInterface
import app.capture.camera.kit.R
import app.capture.guidance.GuidanceMode
import com.facebook.react.bridge.Promise
import java.io.File
import java.nio.file.Files
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import to.hover.android.app.ReactCameraModule
import to.hover.android.app.example.ReactHost
import to.hover.capture.camera.ar.ARCapture

/** Through the host: AR photo, end of the capture session, capture log. */
@RunWith(RobolectricTestRunner::class)
class ArCameraCaptureTest {

    private val dir: File = Files.createTempDirectory("arcapture").toFile()
    private val host = ReactHost()
    /**
     * Draws one frame on the current view's renderer; it does nothing until arView has run.
     */
    private var frames: () -> Unit = {}

    /** The shared AR manager is ARCore's and starts afresh; it is left ended. */
    @Before @After
    fun endSession() {
        host.call("CameraViewManager", "enableARSimulation", false)
        // Running both before and after each test keeps one test's session from reaching the next.
        host.call("CameraViewManager", "endCaptureSession")
    }

    private fun arView(): Int {
        val tag = host.render("CameraView", mapOf("cameraType" to "arCamera", "captureDirectory" to dir.path, "saveToGallery" to false))
        host.resume()
        // The camera view found by id in the rendered layout is itself the renderer.
        val renderer = host.view(tag).findViewById<View>(R.id.camera_view) as GLSurfaceView.Renderer
        renderer.onSurfaceCreated(null, null)
        // The surface is sized to the host view, so frames render at the layout's dimensions.
        renderer.onSurfaceChanged(null, host.view(tag).width, host.view(tag).height)
        frames = { renderer.onDrawFrame(null) }
        return tag
    }

    /**
     * pump draws frames while the promise is pending, which lets the AR capture progress during
     * the call.
     */
    @Suppress("UNCHECKED_CAST")
    private fun photo(tag: Int, path: String? = null) =
        host.call("CameraViewManager", "takePhoto", tag, path, null, pump = frames) as Map<String, Any?>

    /**
     * Reads cv.json again on every call, because photos and the end of a session each change it.
     */
    private fun cv() = ARCapture.fromJson(File(dir, "cv.json").readText())

    @Test
    fun arPhotoIsSavedWithExifAndCvJsonEntryOneAtATime() {
        val tag = arView()
        val result = photo(tag)
        val uuid = result["uuid"] as String
        // The first photo's identifier carries the counter 00001 and the User segment.
        assertTrue(uuid, uuid.matches(Regex("Frame\\.00001\\.User\\..+")))
        val jpeg = File(dir, "$uuid.jpg").path
        // For AR photos the uri, preview and thumbnail are all the same JPEG.
        assertEquals(listOf(jpeg, jpeg, jpeg), listOf(result["uri"], result["preview"], result["thumbnail"]))
        // Camera at 90 degrees, device upright; 4.38 mm lens. (GPS: ARCoreCameraViewTest, as the singleton's
        // sensors keep the first test's context.)
        val exif = ExifInterface(jpeg)
        // EXIF 6 is a 90 degree rotation, the camera's 90 with the device upright; 4.38 mm is
        // written as 4380/1000.
        assertEquals(listOf(uuid, "6", "4380/1000"), listOf(ExifInterface.TAG_IMAGE_UNIQUE_ID,
            ExifInterface.TAG_ORIENTATION, ExifInterface.TAG_FOCAL_LENGTH).map { exif.getAttribute(it) })
        val capture = cv()
        val image = capture.images.single()
        // intrinsics[0][0] is fx, the first entry of the first stored column; cv.json keeps the 90
        // degrees themselves.
        assertEquals(listOf(uuid, listOf(1920, 1080), 1497.6f, 90, true, GuidanceMode.DISABLED), listOf(image.identifier,
            image.imageResolution.toList(), image.intrinsics[0][0], image.orientation, image.userInitiated, capture.order.denseGuidanceMode))

        var first: Any? = null
        (host.modules.getValue("CameraViewManager") as ReactCameraModule).takePhoto(tag, null, null, Promise { first = it })
        host.idle()
        // The second request fails at once instead of waiting for the first.
        val second = photo(tag)["error"] as String
        assertTrue(second, second.contains("Capturing photo already"))
        val end = System.currentTimeMillis() + 30_000
        // The first photo still completes; frames keep the session moving until its promise
        // resolves, giving two images in cv.json.
        while (first == null && System.currentTimeMillis() < end) { host.idle(); frames(); Thread.sleep(5) }
        assertEquals(2, cv().images.size)
    }

    @Test
    fun photoFailsWithoutAFolderAndBeforeTheSessionIsReady() {
        // No captureDirectory and not yet resumed: the missing folder is reported first.
        val tag = host.render("CameraView", mapOf("cameraType" to "arCamera", "saveToGallery" to false))
        assertTrue((photo(tag)["error"] as String).contains("No capture dir was set"))
        val notReady = host.activity.getString(app.capture.camera.sdk.R.string.arcore_take_photo_not_ready)
        // Once a path is given, the next check is readiness; the session has not resumed yet.
        assertTrue((photo(tag, dir.path)["error"] as String).contains(notReady)) // not resumed yet
        host.unmount(tag)
        // A folder that cannot be written: the photo fails, and the next one is taken.
        val ready = arView()
        // An existing empty file cannot serve as a folder, so saving fails with IOException.
        val notAFolder = File(dir, "file").apply { writeText("") }.path
        assertTrue((photo(ready, notAFolder)["error"] as String).contains("IOException"))
        assertTrue(photo(ready)["uuid"] is String)
    }

    @Test
    fun endingTheSessionWritesTheWorldMapAndTheNextViewStartsAfresh() {
        val tag = arView()
        // These frames let the session's camera move away from the identity pose before the photo.
        repeat(5) { frames() } // the camera turns
        val first = photo(tag)["uuid"]
        host.call("CameraViewManager", "endCaptureSession")
        val anchors = cv().worldmap!!.anchors
        assertEquals(listOf(first), anchors.images.map { it.identifier })
        // The image anchor in the world map carries the same transform as the image's own entry.
        assertTrue(anchors.images[0].transform.contentDeepEquals(cv().images[0].transform))
        val plane = anchors.planes.single()
        // One horizontal plane, extent 4 by 4 and centered at the origin; transform[3] is the
        // translation column, so [3][1] is its y, 1.4 below the origin.
        assertEquals(listOf("horizontal_upward_facing", 4f, 0f, 4f, 0f, -1.4f, 0f, -1.4f),
            listOf(plane.type) + plane.extent.toList() + plane.center.toList() + plane.transform[3][1])

        host.unmount(tag)
        // The new view writes to the same dir, so cv.json now lists the images of both sessions.
        val second = photo(arView())["uuid"]
        host.call("CameraViewManager", "endCaptureSession")
        // transform[0][0] is the x component of the turned x axis: exactly 1 for an unturned
        // camera and below 1 once it has turned.
        val capture = cv()
        assertEquals(listOf(first, second), capture.images.map { it.identifier })
        // A new session: its camera starts unturned (the first had turned), and only its own anchor is listed
        assertEquals(listOf(true, 1f), listOf(capture.images[0].transform[0][0] < 1f, capture.images[1].transform[0][0]))
        assertEquals(listOf(second), capture.worldmap!!.anchors.images.map { it.identifier })
    }

    @Test
    fun simulatedCameraSavesThePhotoAndEndsWithAnEmptyWorldMap() {
        // With simulation on, the image is expected at 1920x1080 with orientation 0, and the world
        // map holds no planes and no image anchors.
        host.call("CameraViewManager", "enableARSimulation", true)
        val uuid = photo(arView())["uuid"]
        host.call("CameraViewManager", "endCaptureSession")
        val capture = cv()
        assertEquals(listOf(uuid, listOf(1920, 1080), 0), capture.images.single().let { listOf(it.identifier, it.imageResolution.toList(), it.orientation) })
        assertEquals(ARCapture.WorldMap(ARCapture.WorldMap.Anchors(emptyList(), emptyList())), capture.worldmap)
    }

    @Test
    fun captureLogGetsDeviceInfoFirstThenEntriesInOrder() {
        photo(arView())
        // The log is written in the background, so the test waits up to 10 seconds for the last
        // expected entry.
        val log = File(dir, "capture_logs.csv")
        val end = System.currentTimeMillis() + 10_000
        while (!(log.exists() && log.readText().contains("Anchor added")) && System.currentTimeMillis() < end) Thread.sleep(10)
        val lines = log.readLines()
        // Each line holds a UTC ISO-8601 timestamp with optional fraction, an upper-case level, a
        // word tag and then the message, separated by a comma and a space.
        lines.forEach { assertTrue(it, it.matches(Regex("\\d{4}-\\d\\d-\\d\\dT\\d\\d:\\d\\d:\\d\\d(\\.\\d+)?Z, [A-Z]+, \\w+, .*"))) }
        // limit = 4 keeps commas inside the message, as in the device info lines.
        val messages = lines.map { it.split(", ", limit = 4)[3] }
        assertEquals(listOf("Manufacturer", "Device", "Model", "Board"), messages.take(4).map { it.substringBefore(",") })
        val steps = listOf("takePhoto() requested", "User image added to cv.json", "Anchor added").map { messages.indexOf(it) }
        // The first four messages are device info at indexes 0 to 3, so takePhoto's entry must
        // come after index 3, with the three steps in order.
        assertTrue(steps.toString(), 3 < steps[0] && steps[0] < steps[1] && steps[1] < steps[2])
    }
}
