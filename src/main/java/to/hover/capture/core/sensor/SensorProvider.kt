package to.hover.capture.core.sensor

/**
 * What a SensorReadyListener receives when a reading becomes available: the thermal state.
 */
interface SensorProvider
