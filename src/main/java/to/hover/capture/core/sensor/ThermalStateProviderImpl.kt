/*
 * Keeps a LiveData of the thermal state for a lifecycle owner. It starts from currentState at
 * construction, and onStart refreshes it and registers a listener that onStop removes. Every
 * PowerManager thermal call sits behind an API 29 check.
 */
package to.hover.capture.core.sensor

import android.content.Context
import android.os.Build
import android.os.PowerManager
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

/**
 * Reads PowerManager's thermal status when constructed and on each start, and follows its
 * changes until the owner stops. Before API 29 the state stays UNAVAILABLE.
 */
class ThermalStateProviderImpl(context: Context, lifecycleOwner: LifecycleOwner) :
    ThermalStateProvider, DefaultLifecycleObserver {

    private val powerManager = context.getSystemService(Context.POWER_SERVICE) as PowerManager
    /**
     * Declared after powerManager, which currentState reads during initialisation.
     */
    private val state = MutableLiveData(currentState())
    private var listener: PowerManager.OnThermalStatusChangedListener? = null

    override val thermalState: LiveData<ThermalState>
        get() = state

    init {
        lifecycleOwner.lifecycle.addObserver(this)
    }

    override fun onStart(owner: LifecycleOwner) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) return
        // Read again on start, since changes while stopped were not heard.
        state.value = currentState()
        // Changes are delivered on the main thread.
        listener = PowerManager.OnThermalStatusChangedListener {
            state.value = ThermalState.fromThermalStatus(it)
        }.also { powerManager.addThermalStatusListener(it) }
    }

    override fun onStop(owner: LifecycleOwner) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) return
        // The same listener instance that was added is removed.
        listener?.let { powerManager.removeThermalStatusListener(it) }
        listener = null
    }

    private fun currentState(): ThermalState =
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            ThermalState.fromThermalStatus(powerManager.currentThermalStatus)
        } else {
            ThermalState.UNAVAILABLE
        }
}
