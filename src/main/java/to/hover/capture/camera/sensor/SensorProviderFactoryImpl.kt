/*
 * Each call builds a new provider from the stored Context and the given lifecycle owner, so two
 * calls yield two independent instances, each observing that lifecycle separately.
 */
package to.hover.capture.camera.sensor

import android.content.Context
import androidx.lifecycle.LifecycleOwner
import to.hover.capture.core.sensor.MotionManager
import to.hover.capture.core.sensor.MotionStateManagerImpl
import to.hover.capture.core.sensor.ThermalStateProvider
import to.hover.capture.core.sensor.ThermalStateProviderImpl

/**
 * Factory for creating sensor providers bound to a lifecycle owner.
 *
 */
public class SensorProviderFactoryImpl
constructor(private val context: Context) : SensorProviderFactory {

  override fun createThermalStateProvider(lifecycleOwner: LifecycleOwner): ThermalStateProvider {
    return ThermalStateProviderImpl(context, lifecycleOwner)
  }

  override fun createMotionStateManager(lifecycleOwner: LifecycleOwner): MotionManager {
    return MotionStateManagerImpl(context, lifecycleOwner)
  }

  override fun createLocationProvider(lifecycleOwner: LifecycleOwner): LocationAzimuthProvider {
    // The constructor registers the provider as an observer of the lifecycle, so it begins
    // listening at the next resume without further calls.
    return LocationListenerImpl(context, lifecycleOwner)
  }
}
