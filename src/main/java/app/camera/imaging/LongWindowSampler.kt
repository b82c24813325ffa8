package app.camera.imaging

import kotlin.math.roundToLong

class LongWindowSampler(
    private val windowSize: Int,
    private val callback: (size: Int, value: Long) -> Unit
) {
    private var count = 0
    private val samples = LongArray(windowSize)

    fun addSample(value: Long) {
        // windowSize must be positive; with zero, the first sample throws.
        samples[count++] = value
        // Once the window is full, report its rounded average and start over.
        if (count > samples.lastIndex) {
            count = 0
            // Example: window 3 with 1, 2, 4 averages 2.33, reported as 2.
            val value = samples.average().roundToLong()
            callback(windowSize, value)
        }
    }
}
