/*
 * Robolectric tests that run a camera view with dense guidance, mostly through a ReactHost. arHost
 * renders a CameraView with guidance props, switches it to the AR camera, resumes the host and
 * creates the GL surface, then hands back a lambda that draws one frame. photo asks the manager
 * for a picture and passes that lambda as pump, so frames are drawn during the call. The tests
 * check the completion maps and the cv.json written to dir, the freeze-frame fade, frame-rate
 * reports, and a directly built CaptureCamera with a fake guidance engine. host and tag are shared
 * by the helpers and by end, which runs after every test.
 */
package to.hover.capture.camera.ui

import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.opengl.GLSurfaceView
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.core.view.children
import app.capture.camera.CameraBackend
import app.capture.camera.CaptureCamera
import app.capture.camera.kit.R
import app.capture.guidance.*
import java.io.File
import java.nio.FloatBuffer
import java.nio.file.Files
import java.time.Duration
import org.junit.After
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowChoreographer
import to.hover.android.app.example.ReactHost
import to.hover.capture.camera.ar.*
import to.hover.capture.camera.output.*
import to.hover.capture.camera.sensor.SensorProviderFactoryImpl
import to.hover.capture.denseguidance.*

@RunWith(RobolectricTestRunner::class)
class DenseGuidanceCameraViewTest {

    // A new temporary directory for each test instance; it is the capture directory, and the first
    // test reads cv.json from it.
    private val dir: File = Files.createTempDirectory("dense").toFile()
    // Set by arHost or by the test itself; end calls host.call unconditionally, so each test must
    // assign it first.
    private lateinit var host: ReactHost
    // The rendered view's tag. 0 means nothing was rendered, and end unmounts only when it is
    // positive, which keeps the directly built view of the last test out of unmount.
    private var tag = 0

    /** The host with a fresh guidance session and an AR view in [mode], resumed, its GL surface made. */
    private fun arHost(mode: String, before: (CameraView) -> Unit = {}): () -> Unit {
        host = ReactHost()
        host.call("CameraViewManager", "enableARSimulation", false)
        host.call("CameraViewManager", "endCaptureSession")
        tag = host.render("CameraView", mapOf("denseGuidanceMode" to mode, "captureDirectory" to dir.absolutePath,
            "saveToGallery" to false))
        // before runs once the view exists but before cameraType becomes arCamera, so a listener
        // or setting made there is in place before the AR backend is chosen; the frame-rate test
        // relies on this.
        before(host.view(tag) as CameraView)
        host.setProp(tag, "cameraType", "arCamera")
        return surface(host.view(tag))
    }

    // Resumes the host, then calls the renderer's creation and size callbacks directly on the test
    // thread, with null GL objects and the view's current size; each call of the returned lambda
    // draws one frame the same way.
    private fun surface(view: View): () -> Unit {
        host.resume()
        // The camera_view view itself must implement GLSurfaceView.Renderer, or this cast throws.
        val renderer = view.findViewById<View>(R.id.camera_view) as GLSurfaceView.Renderer
        renderer.onSurfaceCreated(null, null)
        renderer.onSurfaceChanged(null, view.width, view.height)
        // Lets the host run what setup posted before any frame is drawn.
        host.idle()
        return { renderer.onDrawFrame(null) }
    }

    @After
    fun end() {
        // The freeze-frame test pauses the Choreographer shadow, which is a static setting, so it
        // is undone here or later tests would get no animation frames.
        ShadowChoreographer.setPaused(false)
        if (tag > 0) host.unmount(tag)
        host.call("CameraViewManager", "endCaptureSession")
    }

    // Asks for a picture of the rendered view, passing frames as pump so that frames are drawn
    // during the call; the result is read as a map, so its keys such as uuid and captureCompletion
    // are checked by name.
    @Suppress("UNCHECKED_CAST")
    private fun photo(frames: () -> Unit) =
        host.call("CameraViewManager", "takePhoto", tag, null, null, pump = frames) as Map<String, Any?>

    // Reads a private field by reflection; getDeclaredField looks only at the object's own class,
    // so an inherited or renamed field throws NoSuchFieldException.
    private fun Any.field(name: String): Any? = javaClass.getDeclaredField(name).apply { isAccessible = true }.get(this)

    @Test
    fun guidedPhotosResolveWithCompletionAndCvJsonKeepsFlagsAndHighestMode() {
        val frames = arHost("LITE")
        // Four guided photos taken in order, index 0 to 3.
        val guided = List(4) { photo(frames) }
        @Suppress("UNCHECKED_CAST")
        val completion = guided.last()["captureCompletion"] as Map<String, Any?>
        // Comparing the two flags as one pair shows both in a failure message.
        assertEquals(true to false, completion["isSubmittable"] to completion["isComplete"])
        // The minimap lists exactly the four guided uuids, in capture order.
        @Suppress("UNCHECKED_CAST")
        assertEquals(guided.map { it["uuid"] }, (completion["minimapItems"] as List<Map<String, Any?>>).map { it["uuid"] })
        // The mode changes as a prop on the live view, with no new render.
        host.setProp(tag, "denseGuidanceMode", "DISABLED")
        val plain = photo(frames)
        assertNull(plain["captureCompletion"])
        val cv = ARCapture.fromJson(File(dir, "cv.json").readText())
        // DISABLED, set last, does not replace LITE as the order's mode.
        assertEquals(GuidanceMode.LITE, cv.order.denseGuidanceMode)
        // Five images, the guided ones then the plain one, in capture order.
        assertEquals((guided + plain).map { it["uuid"] }, cv.images.map { it.identifier })
        assertTrue(cv.images.all { it.userInitiated })
        // Only index 3 is true: the fourth guided photo, whose completion was checked as
        // submittable. The first three guided photos and the plain one are false.
        assertEquals(listOf(false, false, false, true, false), cv.images.map { it.CCCSubmittable })
        assertFalse(cv.images.any { it.CCCComplete })
    }

    @Test
    fun guidedPhotoShowsTheFreezeFrameWithLinesThenFades() {
        // The debug overlay is turned on in before, so it is set before the AR camera is chosen.
        val frames = arHost("LITE") { it.setShowDenseDebugOverlay(true) }
        val ar = host.view(tag).findViewById<ViewGroup>(R.id.camera_view)!!
        // single() fails unless exactly one FreezeFrameView is a child.
        val freeze = ar.children.filterIsInstance<FreezeFrameView>().single()
        val image = freeze.getChildAt(0) as ImageView
        val lines = freeze.getChildAt(1) as BlurredLinesView
        var sawLines = false
        // Once lines are seen the flag stays true, so lines cleared before the fade ends still
        // count.
        val watch = { sawLines = sawLines || (lines.field("lines") as List<*>?)?.isNotEmpty() == true }
        // Animation frames run only as the clock is moved on below.
        ShadowChoreographer.setPaused(true)
        photo(frames)
        // A 30 s wall-clock limit on the wait.
        val end = System.currentTimeMillis() + 30_000
        // Waits until the freeze image has a drawable and has faded to alpha 0.
        while ((image.drawable == null || image.alpha > 0f) && System.currentTimeMillis() < end) {
            watch()
            // Each turn moves the main looper's clock on 20 ms, running the animation frames due
            // by then, and sleeps 5 ms of real time so that work on other threads can go on.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
            Thread.sleep(5)
        }
        val still = (image.drawable as BitmapDrawable).bitmap
        // Height greater than width means the still was shown in portrait after turning.
        assertTrue("frame turned upright", still.height > still.width)
        assertTrue(sawLines)
        assertEquals(0f, image.alpha)
        // The engine's debug buffer for a quarter turn (mode 1) is what the overlay draws.
        val overlay = ar.field("debugOverlay") as Bitmap
        assertEquals(0x4000ff00, overlay.getPixel(0, 0))
    }

    @Test
    fun frameRateReportsReachAListenerAddedBeforeTheBackend() {
        val reports = mutableListOf<Pair<Int, Double>>()
        // Registered in before, ahead of cameraType arCamera; this is the "before the backend" of
        // the test name.
        val frames = arHost("LITE") { it.addOutputListener(2) { count, fps -> reports += count to fps } }
        repeat(2) { photo(frames) }
        // first() throws NoSuchElementException if the two photos brought no report.
        assertEquals(2, reports.first().first)
        assertTrue(reports.first().second > 0)
    }

    /** Wants every frame, commits it at once, shows [points]. */
    private class Engine : DenseGuidance {
        /**
         * Volatile because the test replaces it while frames are being processed, so the next
         * getPointVisualization sees the new value. It starts with two points as x, y pairs, (0.2,
         * 0.1) and (0.5, 0.5), with one extra value for each.
         */
        @Volatile var points = PointVisualization(floatArrayOf(0.2f, 0.1f, 0.5f, 0.5f), floatArrayOf(2f, 4f))
        /**
         * Null until fillDebugBuffer is called; then it holds the buffer's width and height and
         * the mode, which are checked against the preview size.
         */
        @Volatile var debug: List<Int>? = null
        /**
         * Every frame comes back committed to the final list, with state CAPTURED and a completion
         * that is neither submittable nor complete and has an empty minimap; the test expects such
         * frames to be saved as automatic captures.
         */
        override fun processFrame(frameId: Long, image: Bitmap, forceUpdate: Boolean) = GuidanceMessage(
            mapOf(frameId to FrameDbState.COMMITTED_TO_FINAL_LIST), CaptureState.CAPTURED,
            CaptureCompletionResult(false, false, Minimap(emptyList())))
        override fun needsRawFrameUpdate(frameId: Long, forceUpdate: Boolean) = true
        override fun setMode(mode: ComputeMode) {}
        override fun updateFrameData(frameId: Long, arData: ARFrameData) {}
        /**
         * Records the request and leaves the bitmap's pixels as they are.
         */
        override fun fillDebugBuffer(buffer: Bitmap, mode: Int) { debug = listOf(buffer.width, buffer.height, mode) }
        override fun getPointVisualization() = points
        override fun close() {}
    }

    @Test
    fun automaticFramesGoToTheDelegateAndPointsAreMappedOntoThePreview() {
        // This test builds its own view, so tag stays 0 and end does not unmount.
        host = ReactHost()
        val engine = Engine()
        var ids = 0L
        // Delegates to DenseFeatureExtractor but always reports isLoaded as true.
        val model = DenseGuidanceViewModel(host.activity, mlWrapper = object : FeatureExtractor by DenseFeatureExtractor(host.activity) {
            override val isLoaded = true
        }, guidanceWrapper = engine,
            frameIdProvider = { ++ids })
        // Delegates to ArSessionManagerImpl, except that it hands out this model, so the view uses
        // the fake engine.
        val manager = object : ArSessionManager by ArSessionManagerImpl(host.activity) {
            override fun getGuidanceViewModel(): ARResource = model
        }
        val automatic = mutableListOf<File>()
        val view = CaptureCamera(host.activity, SensorProviderFactoryImpl(host.activity), manager).openCamera(host.activity)
        view.apply {
            // All settings come before setCameraType, which is set last.
            setCaptureDir(dir.absolutePath); setSaveToGallery(false); setDenseGuidanceMode(GuidanceMode.FULL)
            setDenseGuidanceDelegate { automatic += it }; setShowDensePoints(true); setShowDenseDebugOverlay(true)
            setCameraType(CameraBackend.AR_CAMERA)
        }
        // Puts the view in the activity's content before surface resumes the host.
        host.activity.findViewById<ViewGroup>(android.R.id.content)!!.addView(view)
        val frame = surface(view)
        val results = mutableListOf<ImageCaptureResult>()
        // A failed capture throws AssertionError from the callback.
        view.setCaptureCallback(null, object : ImageCaptureCallback {
            override fun onCaptureSucceeded(result: ImageCaptureResult) { results += result }
            override fun onCaptureFailed(error: ImageCaptureError) = throw AssertionError(error.toString())
        })
        val end = System.currentTimeMillis() + 30_000
        // Draws frames until one capture result and at least two automatic files have arrived, or
        // until 30 s pass.
        while ((results.isEmpty() || automatic.size < 2) && System.currentTimeMillis() < end) {
            frame(); host.idle(); Thread.sleep(5)
        }
        assertEquals(1, results.size)
        assertTrue(results[0].uuid.contains(".User.") && automatic.size >= 2)
        assertTrue(automatic.all { it.name.contains(".Auto.") && it.exists() })

        // Turned a quarter about the centre and scaled to the preview: (0.2, 0.1) -> (0.9, 0.2).
        val ar = view.findViewById<ViewGroup>(R.id.camera_view)!!
        // The points are scaled to the preview's layout size, not its measured size.
        val preview = ar.children.first { it is GLSurfaceView }.layoutParams
        val renderer = ar.field("renderer")!!
        // One more frame, so the renderer's buffer holds the current points.
        frame()
        // duplicate reads from position 0 without moving the renderer's own buffer position.
        val drawn = (renderer.field("points") as FloatBuffer).duplicate().apply { position(0) }
        val xyz = FloatArray(6).also { drawn.get(it) }
        val (w, h) = preview.width.toFloat() to preview.height.toFloat()
        // Three floats per point. The first point, (0.2, 0.1), lands at (0.9 w, 0.2 h), and the
        // centre point, (0.5, 0.5), stays at (0.5 w, 0.5 h). The third values are 0 and 1, and 0.5
        // px is allowed either way.
        assertArrayEquals(floatArrayOf(0.9f * w, 0.2f * h, 0f, 0.5f * w, 0.5f * h, 1f), xyz, 0.5f)
        // The engine was asked for a debug buffer the size of the preview, with mode 1, the
        // quarter-turn mode.
        assertEquals(listOf(preview.width, preview.height, 1), engine.debug)
        // Without points the next frame drops the last frame's ones.
        engine.points = PointVisualization(FloatArray(0), FloatArray(0))
        frame()
        assertEquals(0, renderer.field("pointCount"))
        // Teardown by hand: the view first, then the session, then the model.
        view.onDestroy()
        manager.finishSession()
        model.close()
    }
}
