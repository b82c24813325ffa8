/*
 * Publishes the device rotation as LiveData for a lifecycle owner. The orientation listener runs
 * from onResume to onPause, and surfaceRotationOf rounds each reading to a quarter turn. Both
 * LiveData are set together to the same value, and only when it changed, so observers see no
 * repeats.
 */
package to.hover.capture.core.sensor

import android.content.Context
import android.hardware.display.DisplayManager
import android.view.Display
import android.view.OrientationEventListener
import android.view.Surface
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

/**
 * Follows the device's orientation through the accelerometer (OrientationEventListener) while the
 * owner is resumed. Both values start from the display's rotation, so they are known before the
 * first sensor reading.
 */
class MotionStateManagerImpl(context: Context, lifecycleOwner: LifecycleOwner) :
    MotionManager, DefaultLifecycleObserver {

    /**
     * Falls back to ROTATION_0 when the default display cannot be found.
     */
    private val displayRotation =
        (context.getSystemService(Context.DISPLAY_SERVICE) as DisplayManager)
            .getDisplay(Display.DEFAULT_DISPLAY)?.rotation ?: Surface.ROTATION_0
    private val rotationData = MutableLiveData(displayRotation)
    private val orientationData = MutableLiveData(displayRotation)

    // Sensor events arrive on the main thread, so the values are set directly.
    private val orientationListener = object : OrientationEventListener(context) {
        override fun onOrientationChanged(orientation: Int) {
            // Lying flat gives no orientation; the last value is kept.
            if (orientation == ORIENTATION_UNKNOWN) return
            // Example: a reading of 100 degrees gives ROTATION_270, and 350 gives ROTATION_0.
            val surfaceRotation = surfaceRotationOf(orientation)
            // Only rotationData is compared, since orientationData always holds the same value.
            if (rotationData.value != surfaceRotation) {
                rotationData.value = surfaceRotation
                orientationData.value = surfaceRotation
            }
        }
    }

    override val rotation: LiveData<Int>
        get() = rotationData

    override val deviceOrientation: LiveData<Int>
        get() = orientationData

    init {
        // addObserver brings the observer up to the owner's current state, so an already resumed
        // owner enables the listener at once.
        lifecycleOwner.lifecycle.addObserver(this)
    }

    override fun onResume(owner: LifecycleOwner) {
        orientationListener.enable()
    }

    override fun onPause(owner: LifecycleOwner) {
        orientationListener.disable()
    }

    /**
     * The ranges include their lower bound and exclude their upper one, so 45 is ROTATION_270 and
     * 135 is ROTATION_180; 315..359 and 0..44 fall to ROTATION_0.
     */
    companion object {
        /**
         * The Surface rotation for an OrientationEventListener angle (degrees the device is turned
         * clockwise from its natural position), to the nearest quarter turn. Turning the device
         * clockwise turns the picture the other way, so 90 gives ROTATION_270 and 270 ROTATION_90.
         * ROTATION_0..ROTATION_270 are 0..3, which is also the count of quarter turns.
         */
        fun surfaceRotationOf(orientationDegrees: Int): Int = when (orientationDegrees) {
            in 45 until 135 -> Surface.ROTATION_270
            in 135 until 225 -> Surface.ROTATION_180
            in 225 until 315 -> Surface.ROTATION_90
            else -> Surface.ROTATION_0
        }
    }
}
