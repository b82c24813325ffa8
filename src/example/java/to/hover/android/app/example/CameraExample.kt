/*
 * Drives the camera library end to end under Robolectric, as a React Native app would. It reads
 * system properties, builds a ReactHost and renders a CameraView with props taken from them. It
 * then resumes the activity and feeds a location and compass readings. For the AR camera it calls
 * the GL renderer's callbacks on the test thread and passes onDrawFrame as the pump, so
 * takePhoto's promise can settle while frames are drawn. Order matters: props are set at render,
 * and the view is resumed and laid out before the surface callbacks read its size.
 */
package to.hover.android.app.example

import android.opengl.GLSurfaceView
import android.view.View
import app.capture.camera.kit.R
import java.io.File
import org.json.JSONObject
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * The start: what a React Native app, Android and its user do with the library, from settings
 * (system properties): camera (platform or arCamera), simulation, dense, dir, album, gallery,
 * flash, photos, lat, lon, end. Each promise's result is printed as one JSON line.
 * Run: mvn -B -q test -Pexample -Dcamera=arCamera -Ddir=target/shots
 */
@RunWith(RobolectricTestRunner::class)
class CameraExample {

    /**
     * A blank property counts as missing, so -Ddir= behaves as if dir were unset.
     */
    private fun setting(name: String): String? = System.getProperty(name)?.takeIf { it.isNotBlank() }

    private fun print(call: String, result: Any?) = println(JSONObject(mapOf("call" to call, "result" to result)))

    @Test
    fun run() {
        val host = ReactHost()
        if (setting("simulation") == "true") {
            print("enableARSimulation", host.call("CameraViewManager", "enableARSimulation", true))
        }
        val props = mapOf(
            "cameraType" to (setting("camera") ?: "platform"),
            "flashMode" to setting("flash"),
            "denseGuidanceMode" to (setting("dense") ?: "DISABLED"),
            "captureDirectory" to setting("dir")?.let { File(it).apply { mkdirs() }.absolutePath },
            "albumName" to setting("album"),
            "saveToGallery" to (setting("gallery") == "true"),
            "enablePinchToZoom" to true,
        )
        val tag = host.render("CameraView", props)
        host.resume()
        // A location is sent only when lat is set, and then lon is required, because the !! throws
        // on a missing lon.
        setting("lat")?.let { host.gpsFix(it.toDouble(), setting("lon")!!.toDouble()) }
        host.compass(45.0)

        // The AR camera draws from its GL thread: the callbacks are called as that thread would.
        val renderer = host.view(tag).findViewById<View>(R.id.camera_view) as? GLSurfaceView.Renderer
        renderer?.onSurfaceCreated(null, null)
        // Passes the view's current size, which is why these calls come after resume has laid the
        // view out.
        renderer?.onSurfaceChanged(null, host.view(tag).width, host.view(tag).height)
        host.idle()
        // Handed to call as its pump. Without an AR renderer it does nothing, and only the main
        // looper runs.
        val frames = { renderer?.onDrawFrame(null); Unit }

        print("getDeviceCapability", host.call("CameraViewManager", "getDeviceCapability"))
        print("getIsFlashAvailable", host.call("CameraViewManager", "getIsFlashAvailable", tag))
        // One shot by default. A non-numeric photos value throws NumberFormatException.
        repeat(setting("photos")?.toInt() ?: 1) {
            print("takePhoto", host.call("CameraViewManager", "takePhoto", tag, null, null, pump = frames))
        }
        if (setting("end") == "true") {
            print("endCaptureSession", host.call("CameraViewManager", "endCaptureSession"))
        }
        host.unmount(tag)
    }
}
