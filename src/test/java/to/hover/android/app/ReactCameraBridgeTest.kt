/*
 * Exercises the React Native bridge through ReactHost, which registers the native modules and view
 * managers. It lets a test render views by tag, set props, call module methods and move the
 * lifecycle. The tests check the registered names and how device capability and AR simulation
 * reach the AR camera. They also check which props CameraView keeps, when it refuses them, and
 * flash availability for each backend. Props and methods are invoked reflectively, which is why
 * thrown unwraps InvocationTargetException and kept reads CameraView's private fields by name.
 */
package to.hover.android.app

import android.content.Context
import android.graphics.BitmapFactory
import android.graphics.Color
import android.opengl.GLSurfaceView
import android.view.View
import androidx.lifecycle.Lifecycle
import app.capture.camera.CameraBackend
import app.capture.camera.CaptureCamera
import app.capture.camera.FlashMode
import app.capture.camera.kit.R
import app.capture.guidance.GuidanceMode
import com.google.ar.core.ArCoreApk
import java.lang.reflect.InvocationTargetException
import java.nio.file.Files
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import to.hover.android.app.example.ReactHost
import to.hover.capture.camera.ar.ArSessionManagerImpl
import to.hover.capture.camera.ui.CameraView

@RunWith(RobolectricTestRunner::class)
class ReactCameraBridgeTest {

    /**
     * Callers switch simulation off in a finally block, so a failing assertion does not leave it
     * on for the rest of the test.
     */
    private fun simulation(host: ReactHost, on: Boolean) = host.call("CameraViewManager", "enableARSimulation", on)

    /** The cause a prop setter throws, as React gets it through the reflective call. */
    private fun thrown(block: () -> Unit): Throwable? =
        try { block(); null } catch (e: InvocationTargetException) { e.cause }

    /** The value CameraView keeps for a prop, to replay onto its backend. */
    private fun kept(view: View, field: String): Any? =
        CameraView::class.java.getDeclaredField(field).apply { isAccessible = true }.get(view)

    /** An AR view's photo: the GL thread's callbacks are called as that thread would. */
    private fun arPhoto(host: ReactHost): Map<*, *> {
        val dir = Files.createTempDirectory("ar").toFile()
        val tag = host.render("CameraView", mapOf("cameraType" to "arCamera", "captureDirectory" to dir.absolutePath,
            "saveToGallery" to false))
        host.resume()
        val renderer = host.view(tag).findViewById<View>(R.id.camera_view) as GLSurfaceView.Renderer
        // The surface is created, then sized to the view, before any frame is drawn, which is the
        // order GLSurfaceView keeps.
        renderer.onSurfaceCreated(null, null)
        renderer.onSurfaceChanged(null, host.view(tag).width, host.view(tag).height)
        host.idle()
        // pump draws frames for the host while takePhoto is outstanding; the view is unmounted
        // once the result map is in hand.
        return (host.call("CameraViewManager", "takePhoto", tag, null, null, pump = { renderer.onDrawFrame(null) }) as Map<*, *>)
            .also { host.unmount(tag) }
    }

    @Test
    fun registersTheModulesAndTheViewManagerUnderTheNamesJavaScriptUses() {
        val host = ReactHost()
        // Exactly these names are registered, no more.
        assertEquals(setOf("CameraViewManager", "HVEventEmitter"), host.modules.keys)
        assertEquals(setOf("CameraView"), host.viewManagers.keys)
        // The emitter's methods that React Native's NativeEventEmitter calls are accepted.
        assertNull(host.call("HVEventEmitter", "addListener", "photo"))
        assertNull(host.call("HVEventEmitter", "removeListeners"))
    }

    @Test
    fun deviceCapabilityComesFromTheActiveArManager() {
        val host = ReactHost()
        // Simulation must not change the reported capability: both managers give AR with lite
        // guidance.
        val lite = mapOf("ar" to true, "denseMode" to "lite")
        assertEquals(lite, host.call("CameraViewManager", "getDeviceCapability"))
        try {
            simulation(host, true)
            assertEquals(lite, host.call("CameraViewManager", "getDeviceCapability"))
        } finally {
            simulation(host, false)
        }
        // A device ARCore does not support: no AR, guidance DISABLED.
        val unsupported = object : ArCoreApk() {
            override fun checkAvailability(context: Context) = Availability.UNSUPPORTED_DEVICE_NOT_CAPABLE
        }
        // Only checkAvailability is overridden, and this ArCoreApk goes to a camera built
        // directly, not through the host.
        val camera = CaptureCamera(host.activity, arSessionManagerImpl = ArSessionManagerImpl(host.activity, unsupported))
        assertFalse(camera.isArSupported())
        assertEquals(GuidanceMode.DISABLED, camera.getFeatureLevel())
    }

    @Test
    fun arSimulationSwitchesTheArCameraToTheFakeAndBack() {
        val host = ReactHost()
        // Both photos must be a full 1920x1080; the pixel read is three in from the left edge, at
        // mid-height.
        fun leftEdge(photo: Map<*, *>) = BitmapFactory.decodeFile(photo["uri"] as String).let {
            assertEquals(1920 to 1080, it.width to it.height)
            it.getPixel(3, 540)
        }
        val simulated = try {
            simulation(host, true)
            leftEdge(arPhoto(host))
        } finally {
            simulation(host, false)
        }
        // FakeArCamera's frame has a green border; ARCore's camera shows the scene (ground there).
        assertTrue(Color.green(simulated) > 200 && Color.red(simulated) < 60 && Color.blue(simulated) < 60)
        // A fresh capture session: views other tests left mounted share the manager's save queue.
        host.call("CameraViewManager", "endCaptureSession")
        val arcore = leftEdge(arPhoto(host))
        // The value is below the fake frame's green threshold, so this photo did not come from the
        // fake camera.
        assertTrue(Color.green(arcore) < 150)
    }

    @Test
    fun cameraViewTakesItsPropsOnceAndIsDestroyedOnUnmount() {
        // (first: the hosts of one test share the application and its grants)
        val denied = ReactHost(permissions = false)
        // Without the permissions, the first render fails with IllegalStateException.
        assertTrue(thrown { denied.render("CameraView", mapOf("cameraType" to "platform")) } is IllegalStateException)
        val host = ReactHost()
        val tag = host.render("CameraView", mapOf("cameraType" to "platform"))
        val view = host.view(tag) as CameraView
        host.resume()
        // Resuming the host carries the view's own lifecycle to RESUMED.
        assertEquals(Lifecycle.State.RESUMED, view.lifecycle.currentState)
        val props = mapOf("flashMode" to "on", "denseGuidanceMode" to "full", "captureDirectory" to "/shots",
            "albumName" to "roof", "saveToGallery" to false, "enablePinchToZoom" to true, "enableVideoRecording" to true)
        props.forEach { (name, value) -> host.setProp(tag, name, value) }
        // The kept fields have other names than the props: captureDir for captureDirectory and
        // galleryAlbumName for albumName. The mode strings arrive as enums, and
        // enableVideoRecording is set but not read back.
        assertEquals(listOf(FlashMode.ON, GuidanceMode.FULL, "/shots", "roof", false, true),
            listOf("flashMode", "denseGuidanceMode", "captureDir", "galleryAlbumName", "saveToGallery", "enablePinchToZoom")
                .map { kept(view, it) })
        // FULL guidance creates a delegate.
        assertNotNull(kept(view, "denseGuidanceDelegate"))
        // Any case matches; only FULL has a delegate.
        host.setProp(tag, "denseGuidanceMode", "Lite")
        assertEquals(GuidanceMode.LITE, kept(view, "denseGuidanceMode"))
        assertNull(kept(view, "denseGuidanceDelegate"))
        // A cleared prop arrives as null: guidance DISABLED; a view without a cameraType gets the platform camera.
        host.setProp(tag, "denseGuidanceMode", null)
        assertEquals(GuidanceMode.DISABLED, kept(view, "denseGuidanceMode"))
        val plain = host.render("CameraView", mapOf("cameraType" to null))
        assertEquals(CameraBackend.PLATFORM_CAMERA, kept(host.view(plain), "cameraType"))
        host.unmount(plain)

        // cameraType is fixed once the view is rendered, so setting it again throws
        // IllegalStateException.
        assertTrue(thrown { host.setProp(tag, "cameraType", "arCamera") } is IllegalStateException)
        host.unmount(tag)
        // Unmounting carries the view's lifecycle to DESTROYED.
        assertEquals(Lifecycle.State.DESTROYED, view.lifecycle.currentState)
    }

    @Test
    fun flashAvailabilityIsTheViewsIsActive() {
        val host = ReactHost()
        val platform = host.render("CameraView", mapOf("cameraType" to "platform"))
        val ar = host.render("CameraView", mapOf("cameraType" to "arCamera"))
        // The platform view reports flash as available and the AR view does not.
        assertEquals(true, host.call("CameraViewManager", "getIsFlashAvailable", platform))
        assertEquals(false, host.call("CameraViewManager", "getIsFlashAvailable", ar))
        host.unmount(platform)
        host.unmount(ar)
    }
}
