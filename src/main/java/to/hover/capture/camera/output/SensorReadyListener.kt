package to.hover.capture.camera.output

import to.hover.capture.core.sensor.SensorProvider

/**
 * A listener for receiving sensor status information.
 *
 */
public fun interface SensorReadyListener {
  /**
   * Receives the sensor provider once it reports it is ready.
   */
  public fun onSensorReady(sensor: SensorProvider)
}
