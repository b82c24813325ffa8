/*
 * Creates the thermal, motion and location-with-azimuth providers, each bound to a given lifecycle
 * owner that governs when it listens.
 */
package to.hover.capture.camera.sensor

import androidx.lifecycle.LifecycleOwner
import to.hover.capture.core.sensor.MotionManager
import to.hover.capture.core.sensor.ThermalStateProvider

public interface SensorProviderFactory {
  public fun createThermalStateProvider(lifecycleOwner: LifecycleOwner): ThermalStateProvider

  public fun createMotionStateManager(lifecycleOwner: LifecycleOwner): MotionManager

  public fun createLocationProvider(lifecycleOwner: LifecycleOwner): LocationAzimuthProvider
}
