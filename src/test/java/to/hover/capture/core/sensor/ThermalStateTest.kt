/*
 * Tests the mapping from PowerManager thermal status codes to ThermalState, and which states count
 * as severe.
 */
package to.hover.capture.core.sensor

import android.os.PowerManager
import org.junit.Assert.assertEquals
import org.junit.Test

class ThermalStateTest {

    @Test
    fun mapsEachPowerManagerStatus() {
        // -1 and 99 lie below and above PowerManager's status codes, and both give UNAVAILABLE.
        val expected = mapOf(
            PowerManager.THERMAL_STATUS_NONE to ThermalState.NONE,
            PowerManager.THERMAL_STATUS_LIGHT to ThermalState.LIGHT,
            PowerManager.THERMAL_STATUS_MODERATE to ThermalState.MODERATE,
            PowerManager.THERMAL_STATUS_SEVERE to ThermalState.SEVERE,
            PowerManager.THERMAL_STATUS_CRITICAL to ThermalState.CRITICAL,
            PowerManager.THERMAL_STATUS_EMERGENCY to ThermalState.EMERGENCY,
            PowerManager.THERMAL_STATUS_SHUTDOWN to ThermalState.SHUTDOWN,
            -1 to ThermalState.UNAVAILABLE,
            99 to ThermalState.UNAVAILABLE
        )
        expected.forEach { (status, state) -> assertEquals(state, ThermalState.fromThermalStatus(status)) }
    }

    @Test
    fun severeFromSevereUp() {
        // entries keep declaration order, so the assertion also fixes that order and checks that
        // NONE, LIGHT, MODERATE and UNAVAILABLE are not severe.
        val severe = ThermalState.entries.filter { it.isSevere() }
        assertEquals(
            listOf(ThermalState.SEVERE, ThermalState.CRITICAL, ThermalState.EMERGENCY, ThermalState.SHUTDOWN),
            severe
        )
    }
}
