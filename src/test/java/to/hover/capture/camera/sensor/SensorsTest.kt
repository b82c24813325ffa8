/*
 * Exercises the sensor code in two ways. First, end to end through ReactHost: a platform
 * CameraView takes a photo whose EXIF must carry the compass heading and the rotation implied by
 * gravity. Second, directly through SensorProviderFactoryImpl, whose location and motion providers
 * are driven by a hand-made LifecycleOwner. Both tests feed Robolectric shadows (sensor events,
 * thermal status, permissions) and let the host deliver them before asserting. The tilt helper is
 * the common way to turn the device.
 */
package to.hover.capture.camera.sensor

import android.Manifest
import android.hardware.Sensor
import android.hardware.SensorManager
import android.os.PowerManager
import android.view.Surface
import androidx.exifinterface.media.ExifInterface
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LifecycleRegistry
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.SensorEventBuilder
import to.hover.android.app.example.ReactHost
import to.hover.capture.camera.ui.CameraView
import to.hover.capture.core.sensor.SensorProvider
import to.hover.capture.core.sensor.ThermalState

@RunWith(RobolectricTestRunner::class)
class SensorsTest {
    /**
     * Holds the capture folder for the first test; JUnit deletes it after each test.
     */
    @get:Rule val tmp = TemporaryFolder()

    /**
     * Through the host: the compass facing west (-90 degrees) is saved as 270, the device turned a
     * quarter reaches the capture's target rotation, and the thermal state reaches the view's listener.
     */
    @Test
    fun compassDeviceTurnAndThermalStateReachThePlatformCapture() {
        val host = ReactHost()
        val dir = tmp.newFolder("shots")
        val tag = host.render("CameraView", mapOf("cameraType" to "platform",
            "captureDirectory" to dir.absolutePath, "saveToGallery" to false))
        val states = mutableListOf<SensorProvider>()
        (host.view(tag) as CameraView).setThermalStateListener { states.add(it) }
        host.resume()
        host.compass(270.0)
        // Turned a quarter clockwise
        tilt(host, 9.81f, 0f)
        // The severe status is set on the PowerManager shadow; the assertion waits until
        // host.idle() has run the queued callbacks.
        shadowOf(host.activity.getSystemService(PowerManager::class.java))
            .setCurrentThermalStatus(PowerManager.THERMAL_STATUS_SEVERE)
        host.idle()
        assertEquals(ThermalState.SEVERE, states.last())

        // takePhoto with no path and no options; the host hands back the promise's value as a map
        // holding the file's uri.
        val result = host.call("CameraViewManager", "takePhoto", tag, null, null) as Map<*, *>
        val exif = ExifInterface(result["uri"] as String)
        // The heading is stored as a rational over 10000: 270 × 10000 = 2700000.
        assertEquals("2700000/10000", exif.getAttribute(ExifInterface.TAG_GPS_IMG_DIRECTION))
        // Upright the back camera's 90 degrees; turned, the picture needs no rotation.
        assertEquals(ExifInterface.ORIENTATION_NORMAL.toString(), exif.getAttribute(ExifInterface.TAG_ORIENTATION))
        host.unmount(tag)
    }

    /**
     * The providers follow the owner: the fix kept while paused, the azimuth averaged across north and
     * restarted on resume, the device's turn followed only while resumed; no fix without permission.
     */
    @Test
    fun providersFollowTheOwner() {
        val host = ReactHost()
        // A bare LifecycleRegistry lets the test step the providers through RESUMED and STARTED by
        // hand.
        val owner = object : LifecycleOwner {
            override val lifecycle = LifecycleRegistry(this)
        }
        // The providers are created before the owner reaches any state; the assertions below check
        // how they react to each one.
        val factory = SensorProviderFactoryImpl(host.activity)
        val location = factory.createLocationProvider(owner)
        val motion = factory.createMotionStateManager(owner)
        owner.lifecycle.currentState = Lifecycle.State.RESUMED
        host.gpsFix(52.5, 13.4)
        // Three readings at 350 and three at 10: the circular mean is north, not 180.
        host.compass(350.0, 3)
        host.compass(10.0, 3)
        // getAzimuth returns an Int, so the expected 0 is an Int next to the Double latitude.
        assertEquals(listOf(52.5, 0), listOf(location.getLocation()!!.latitude, location.getAzimuth()))

        // STARTED counts as paused: the new GPS reading, compass reading and tilt that follow must
        // all be ignored.
        owner.lifecycle.currentState = Lifecycle.State.STARTED
        host.gpsFix(48.1, 11.6)
        host.compass(90.0)
        tilt(host, 9.81f, 0f)
        assertEquals(listOf(52.5, 0), listOf(location.getLocation()!!.latitude, location.getAzimuth()))
        // Rotation and device orientation keep their zero values because the tilt arrived while
        // the owner was not resumed.
        assertEquals(listOf(Surface.ROTATION_0, 0), listOf(motion.rotation.value, motion.deviceOrientation.value))

        // Resumed again, the average starts afresh: one reading at 90 gives 90.
        owner.lifecycle.currentState = Lifecycle.State.RESUMED
        host.compass(90.0, 1)
        assertEquals(90, location.getAzimuth())
        // Turned a quarter clockwise: ROTATION_90, one quarter turn for the AR camera.
        tilt(host, 9.81f, 0f)
        assertEquals(listOf(Surface.ROTATION_90, 1), listOf(motion.rotation.value, motion.deviceOrientation.value))

        // Fine location is denied before a new provider is created; the GPS reading sent
        // afterwards must not reach it.
        shadowOf(host.activity.application).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        val denied = factory.createLocationProvider(owner)
        host.gpsFix(40.0, 3.7)
        assertNull(denied.getLocation())
    }

    /** Gravity along the device's x and y axes. */
    private fun tilt(host: ReactHost, x: Float, y: Float) {
        // z is always 0, so the device stands vertical and x and y alone decide which edge points
        // down; 9.81 along x is a quarter turn.
        val sensors = host.activity.getSystemService(SensorManager::class.java)!!
        val accelerometer = sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER)
        shadowOf(sensors).sendSensorEventToListeners(
            SensorEventBuilder.newBuilder(accelerometer, floatArrayOf(x, y, 0f)).build(), accelerometer)
    }
}
