/*
 * Checks that ArCaptureCache appends each saved image to cv.json in the given directory and
 * continues an existing file, even from a new cache. It also keeps the highest guidance mode seen
 * and replaces a file it cannot parse. read parses the file back into identifiers, mode and world
 * map for a single comparison.
 */
package to.hover.capture.camera.ar

import app.capture.guidance.GuidanceMode
import java.io.File
import java.nio.file.Files
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ArCaptureCacheTest {

    /**
     * Each test gets its own directory, since JUnit makes a new instance for each test.
     */
    private val dir: File = Files.createTempDirectory("cv").toFile()
    private val cvJson = File(dir, "cv.json")
    private val app = ARCapture.AppBlob.create("3.1", "Pixel 8", "35")

    private fun image(id: String) = ARCapture.Image(id, "2024-05-01T10:00:00Z", intArrayOf(1920, 1080), Array(3) { FloatArray(3) }, Array(4) { FloatArray(4) }, 90)

    private fun read() = ARCapture.fromJson(cvJson.readText()).let { listOf(it.images.map { i -> i.identifier }, it.order.denseGuidanceMode, it.worldmap) }

    @Test
    fun imagesMergeIntoOneCvJsonKeepingTheHighestMode() {
        val cache = ArCaptureCache(app)
        // A world map saved before any image writes no file.
        cache.saveWorldMap(emptyList(), emptyList()) // before any image: no capture to go into
        assertFalse(cvJson.exists())
        cache.saveImage(dir, image("a"), GuidanceMode.LITE)
        assertEquals(app, ARCapture.fromJson(cvJson.readText()).app)
        cache.saveImage(dir, image("b"), GuidanceMode.DISABLED)
        // DISABLED after LITE leaves LITE.
        assertEquals(listOf(listOf("a", "b"), GuidanceMode.LITE, null), read())
        ArCaptureCache(app).saveImage(dir, image("c"), GuidanceMode.FULL) // a new session's cache
        assertEquals(listOf(listOf("a", "b", "c"), GuidanceMode.FULL, null), read())
    }

    @Test
    fun corruptCvJsonIsStartedAgain() {
        // The JSON is cut off mid-array, so it cannot be parsed.
        cvJson.writeText("{\"images\": [")
        ArCaptureCache(app).saveImage(dir, image("a"), GuidanceMode.DISABLED)
        assertEquals(listOf(listOf("a"), GuidanceMode.DISABLED, null), read())
    }
}
