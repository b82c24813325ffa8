package app.camera.imaging

import kotlin.math.roundToInt

class FpsCounter(
    private val size: Int,
    private val callback: (size: Int, fps: Double) -> Unit
) {
    /**
     * Example: size 10 over 450 ms gives 10 * 1000 / 450 = 22.22.
     */
    private fun computeRate(): Double = size * 1E3 / (timestamps.last() - timestamps.first())
    private var index = 0
    private val timestamps = LongArray(size)

    fun tick() {
        timestamps[index++] = System.currentTimeMillis()
        // Once the window is full, report the rate rounded to one decimal.
        if (index > timestamps.lastIndex) {
            index = 0
            // 22.22 becomes 222.2, rounds to 222, reported as 22.2.
            val value = (computeRate() * 10).roundToInt() / 10.0
            callback(size, value)
        }
    }
}
