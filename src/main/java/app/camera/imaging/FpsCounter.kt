package app.camera.imaging

import kotlin.math.roundToInt

class FpsCounter(
    private val size: Int,
    private val callback: (size: Int, fps: Double) -> Unit
) {
    /**
     * Example: size 10 over 450 ms is 9 frame intervals, giving 9 * 1000 / 450 = 20.0. A window
     * of one tick has no interval; it counts as one, so that the rate is never 0 / 0.
     */
    private fun computeRate(): Double = (size - 1).coerceAtLeast(1) * 1E3 / (timestamps.last() - timestamps.first())
    private var index = 0
    private val timestamps = LongArray(size)

    fun tick() {
        timestamps[index++] = System.currentTimeMillis()
        // Once the window is full, report the rate rounded to one decimal.
        if (index > timestamps.lastIndex) {
            index = 0
            // 22.22 would become 222.2, round to 222, and be reported as 22.2.
            val value = (computeRate() * 10).roundToInt() / 10.0
            callback(size, value)
        }
    }
}
