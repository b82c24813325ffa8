/*
 * Thermal state as LiveData, so observers follow every change.
 */
package to.hover.capture.core.sensor

import androidx.lifecycle.LiveData

/**
 * The device's thermal state, updated while the provider's lifecycle owner is started.
 */
interface ThermalStateProvider {
    val thermalState: LiveData<ThermalState>
}
