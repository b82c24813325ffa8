/*
 * Tests MotionStateManagerImpl's mapping from a device turn in degrees to a Surface rotation, and
 * checks that a new manager starts from the default display's rotation.
 */
package to.hover.capture.core.sensor

import android.view.Surface
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LifecycleRegistry
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDisplay

@RunWith(RobolectricTestRunner::class)
class MotionStateManagerImplTest {

    @Test
    fun deviceTurnsMapToOppositeSurfaceRotations() {
        // Each quarter spans 90 degrees centred on a multiple of 90 and maps to the opposite
        // rotation. 45 up to 134 gives ROTATION_270 and 225 up to 314 gives ROTATION_90, while 315
        // up to 359 wraps back to ROTATION_0 together with 0 to 44.
        val expected = mapOf(
            0 to Surface.ROTATION_0,
            44 to Surface.ROTATION_0,
            45 to Surface.ROTATION_270,
            90 to Surface.ROTATION_270,
            135 to Surface.ROTATION_180,
            180 to Surface.ROTATION_180,
            225 to Surface.ROTATION_90,
            270 to Surface.ROTATION_90,
            314 to Surface.ROTATION_90,
            315 to Surface.ROTATION_0,
            359 to Surface.ROTATION_0
        )
        expected.forEach { (degrees, rotation) ->
            assertEquals("at $degrees", rotation, MotionStateManagerImpl.surfaceRotationOf(degrees))
        }
    }

    @Test
    fun startsFromTheDisplayRotation() {
        // Set before the manager is built, since the starting value is what is checked.
        shadowOf(ShadowDisplay.getDefaultDisplay()).setRotation(Surface.ROTATION_90)
        // Its lifecycle is never moved on.
        val owner = object : LifecycleOwner {
            override val lifecycle: Lifecycle = LifecycleRegistry(this)
        }
        val manager = MotionStateManagerImpl(RuntimeEnvironment.getApplication(), owner)
        assertEquals(Surface.ROTATION_90, manager.rotation.value)
        // One quarter turn, which ARCoreCameraView multiplies by 90.
        assertEquals(1, manager.deviceOrientation.value)
    }
}
