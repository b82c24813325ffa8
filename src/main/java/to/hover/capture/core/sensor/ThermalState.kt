/*
 * Thermal states in order of rising heat, mapped from PowerManager's status codes; isSevere
 * compares by declaration order.
 */
package to.hover.capture.core.sensor

import android.os.PowerManager

/**
 * The device's thermal status as PowerManager reports it, from NONE (cool) to SHUTDOWN;
 * UNAVAILABLE where the platform reports none (before API 29).
 */
enum class ThermalState : SensorProvider {
    /**
     * First, so it ranks below NONE and never counts as severe.
     */
    UNAVAILABLE,
    NONE,
    LIGHT,
    MODERATE,
    SEVERE,
    CRITICAL,
    EMERGENCY,
    SHUTDOWN;

    /** SEVERE and hotter: the states where work should be cut back. */
    fun isSevere(): Boolean = this >= SEVERE

    /**
     * Example: THERMAL_STATUS_SEVERE maps to SEVERE, for which isSevere is true; MODERATE gives
     * false.
     */
    companion object {
        /** Maps a PowerManager.THERMAL_STATUS_* value; an unknown value is UNAVAILABLE. */
        fun fromThermalStatus(status: Int): ThermalState = when (status) {
            PowerManager.THERMAL_STATUS_NONE -> NONE
            PowerManager.THERMAL_STATUS_LIGHT -> LIGHT
            PowerManager.THERMAL_STATUS_MODERATE -> MODERATE
            PowerManager.THERMAL_STATUS_SEVERE -> SEVERE
            PowerManager.THERMAL_STATUS_CRITICAL -> CRITICAL
            PowerManager.THERMAL_STATUS_EMERGENCY -> EMERGENCY
            PowerManager.THERMAL_STATUS_SHUTDOWN -> SHUTDOWN
            else -> UNAVAILABLE
        }
    }
}
