/*
 * Turns gravity (or filtered accelerometer) and magnetic field readings into a compass azimuth,
 * delivered to azimuthListener as an Int. register starts a background HandlerThread and
 * subscribes to both sensors. Each event lands in onSensorChanged, which stores the reading and
 * calls updateAzimuth. updateAzimuth waits until a reading from both sensors has arrived since its
 * last output, then derives the rotation matrix and orientation angles. It passes the azimuth
 * angle through AzimuthSmoother, a circular mean over the last six angles. unregister stops the
 * thread and clears the smoother, so register must be called again to resume output.
 */
package to.hover.capture.camera.sensor

import android.content.Context
import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import android.hardware.SensorManager
import android.os.Handler
import android.os.HandlerThread
import app.camera.imaging.normalizeAzimuth
import java.util.LinkedList
import kotlin.math.atan2
import kotlin.math.cos
import kotlin.math.sin

/** Computes a smoothed compass azimuth from gravity (or accelerometer) and magnetic field sensors. */
public class AzimuthSensor(context: Context, private val azimuthListener: (Int) -> Unit) :
  SensorEventListener {

  /**
   * Set only after both sensors are subscribed; onSensorChanged drops every event while it is
   * false.
   */
  private var registered: Boolean = false
  private var sensorThread: HandlerThread? = null
  private val sensorManager = context.getSystemService(Context.SENSOR_SERVICE) as SensorManager
  private var hasMagnetic: Boolean = false
  private var hasGravity: Boolean = false
  private val smoothedAccel = FloatArray(3)
  private val magneticReading = FloatArray(3)
  private val rotationMatrix = FloatArray(9)
  private val orientationAngles = FloatArray(3)
  private val azimuthSmoother = AzimuthSmoother()

  private fun updateAzimuth() {
    if (!hasGravity || !hasMagnetic) return
    if (!SensorManager.getRotationMatrix(rotationMatrix, null, smoothedAccel, magneticReading)) {
      // getRotationMatrix fails e.g. when the device is in free fall; skip this update.
      return
    }
    // remapCoordinateSystem needs distinct input and output arrays, so the matrix is copied first.
    // Mapping the device Z axis onto Y gives angles for a device held upright, as when aiming the
    // camera.
    val worldMatrix = rotationMatrix.clone()
    SensorManager.remapCoordinateSystem(
      worldMatrix,
      SensorManager.AXIS_X,
      SensorManager.AXIS_Z,
      rotationMatrix
    )
    SensorManager.getOrientation(rotationMatrix, orientationAngles)
    if (orientationAngles[0].isNaN()) return
    val smoothAzimuth = azimuthSmoother.smooth(orientationAngles[0])
    if (smoothAzimuth.isNaN()) return
    val azimuth = smoothAzimuth.normalizeAzimuth()
    azimuthListener(azimuth)
    // Clearing both flags makes the next output wait for a fresh reading from each sensor.
    hasGravity = false
    hasMagnetic = false
  }

  /**
   * Register device orientation listeners.
   */
  public fun register() {
    // Gravity is preferred and the raw accelerometer is the fallback. If neither exists, or there
    // is no magnetometer, nothing is registered and registered stays false.
    val accelerometer =
      sensorManager.getDefaultSensor(Sensor.TYPE_GRAVITY)
        ?: (sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER) ?: return)
    val magnetometer = sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD) ?: return

    if (sensorThread == null) {
      sensorThread =
        HandlerThread("camera_world_sensor").also {
          it.start()
        }
    }
    // Callbacks run on the sensor thread rather than the caller's thread, which is why
    // AzimuthSmoother locks.
    val handler = Handler(sensorThread!!.looper)
    sensorManager.registerListener(
      this,
      accelerometer,
      SensorManager.SENSOR_DELAY_NORMAL,
      2,
      handler
    )
    sensorManager.registerListener(
      this,
      magnetometer,
      SensorManager.SENSOR_DELAY_NORMAL,
      2,
      handler
    )
    registered = true
  }

  /** Unregister device orientation listeners. */
  public fun unregister() {
    if (registered) {
      sensorManager.unregisterListener(this)
      sensorThread?.quit()
      sensorThread = null
      // Cleared so that a later session does not average in stale headings.
      azimuthSmoother.reset()
      registered = false
    }
  }

  override fun onAccuracyChanged(sensor: Sensor, accuracy: Int) {
    return
  }

  override fun onSensorChanged(event: SensorEvent) {
    if (!registered) return
    when (event.sensor.type) {
      Sensor.TYPE_GRAVITY -> {
        event.values.copyInto(smoothedAccel)
        hasGravity = true
        updateAzimuth()
      }
      Sensor.TYPE_ACCELEROMETER -> {
        // Low-pass filter that keeps 10% of the previous value: a previous value of 0 and a
        // reading of 9.8 give 8.82.
        smoothedAccel[0] = smoothedAccel[0] * 0.1f + event.values[0] * 0.9f
        smoothedAccel[1] = smoothedAccel[1] * 0.1f + event.values[1] * 0.9f
        smoothedAccel[2] = smoothedAccel[2] * 0.1f + event.values[2] * 0.9f
        hasGravity = true
        updateAzimuth()
      }
      Sensor.TYPE_MAGNETIC_FIELD -> {
        event.values.copyInto(magneticReading)
        hasMagnetic = true
        updateAzimuth()
      }
      else -> {
        return
      }
    }
  }

  /** Smooths compass azimuth readings with a circular mean over a sliding window. */
  private class AzimuthSmoother(private val windowSize: Int = 6) {
    private val recentAngles = LinkedList<Float>()
    private val sinCosSums = doubleArrayOf(0.0, 0.0)

    /**
     * atan2 of the summed sines and cosines gives the circular mean. For angles 3.1 and -3.1
     * radians, the plain mean is 0, pointing the opposite way. Here the sines cancel and the
     * cosines sum to about -2, so atan2 returns about π, the correct direction.
     */
    private fun computeAverageAngle(): Float {
      return if (recentAngles.isEmpty()) Float.NaN
      else
        atan2(
          sinCosSums[0] / recentAngles.size,
          sinCosSums[1] / recentAngles.size
        ).toFloat()
    }

    fun smooth(angle: Float): Float {
      synchronized(this) {
        // A NaN input is not stored; the current average is returned, or NaN when the window is
        // empty.
        if (angle.isNaN()) {
          return computeAverageAngle()
        }
        // Remove oldest values when window is full
        while (recentAngles.size >= windowSize) {
          val removed = recentAngles.removeFirst()
          sinCosSums[0] -= sin(removed.toDouble())
          sinCosSums[1] -= cos(removed.toDouble())
        }
        // Add new value
        recentAngles.addLast(angle)
        sinCosSums[0] += sin(angle.toDouble())
        sinCosSums[1] += cos(angle.toDouble())
        return computeAverageAngle()
      }
    }

    fun reset() {
      synchronized(this) {
        recentAngles.clear()
        sinCosSums[0] = 0.0
        sinCosSums[1] = 0.0
      }
    }
  }
}
