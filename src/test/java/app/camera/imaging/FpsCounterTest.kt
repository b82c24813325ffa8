/*
 * Tests the two windowed reporters. FpsCounter reports once per full window of ticks, and
 * LongWindowSampler reports the rounded average of each full window of samples.
 */
package app.camera.imaging

import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class FpsCounterTest {

    @Test
    fun fpsIsReportedOncePerWindowFromItsFirstToLastTick() {
        val reports = mutableListOf<Pair<Int, Double>>()
        val counter = FpsCounter(2) { size, fps -> reports += size to fps }
        counter.tick()
        Thread.sleep(250)
        counter.tick()
        counter.tick()
        Thread.sleep(100)
        // Ticks 1 and 2 filled the first window; tick 3 opened the second, which tick 4 closes.
        assertEquals(1, reports.size)
        counter.tick()
        assertEquals(listOf(2, 2), reports.map { it.first })
        val (slow, fast) = reports.map { it.second }
        // 1 frame interval over 250 ms (4.0 at most), then over 100 ms (10.0 at most), to one decimal.
        assertTrue("$slow", slow in 2.0..4.0)
        assertTrue("$fast", fast in 5.0..10.0)
        reports.forEach { assertEquals(Math.round(it.second * 10) / 10.0, it.second, 0.0) }
    }

    @Test
    fun samplerReportsTheRoundedAverageOfEachFullWindow() {
        val reports = mutableListOf<Pair<Int, Long>>()
        val sampler = LongWindowSampler(3) { size, value -> reports += size to value }
        listOf(1L, 2, 4, 10, 10).forEach(sampler::addSample)
        // (1 + 2 + 4) / 3 = 2.33 rounds to 2; samples 10 and 10 wait for a third.
        assertEquals(listOf(3 to 2L), reports)
        sampler.addSample(11)
        // (10 + 10 + 11) / 3 = 10.33 rounds to 10, so windows do not overlap.
        assertEquals(listOf(3 to 2L, 3 to 10L), reports)
    }
}
