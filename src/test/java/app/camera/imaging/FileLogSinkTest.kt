/*
 * Tests FileLogSink with an executor that runs each task at once, so writes are done when write
 * returns. Entries written before setOutput are held and then written first, in order. Each line
 * holds timestamp, level, tag and message separated by comma and space, and writes after close are
 * dropped.
 */
package app.camera.imaging

import java.io.File
import java.nio.file.Files
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class FileLogSinkTest {

    @Test
    fun entriesWaitForAnOutputKeepTheirOrderAndStopWhenClosed() {
        val dir = File(Files.createTempDirectory("log").toFile(), "capture")
        // Runs each task on the calling thread, so the file can be checked right away.
        val sink = FileLogSink { it.run() }
        sink.write(LogEntry(LogLevel.DEBUG, "DeviceInfo", "Model, Pixel", timestamp = 0))
        sink.write(LogEntry(LogLevel.ERROR, "ARSession", "failed", IllegalStateException("boom"), timestamp = 1500))
        // Nothing is created before an output is set.
        assertFalse(dir.exists())

        sink.setOutput(dir.path, "capture_logs.csv")
        sink.write(LogEntry(LogLevel.INFO, "View", "third", timestamp = 2000))
        val lines = File(dir, "capture_logs.csv").readLines()
        assertEquals(3, lines.size)
        // Timestamp 0 prints as the epoch; the 1500 ms entry below shows as 00:00:01.500Z.
        assertEquals("1970-01-01T00:00:00Z, DEBUG, DeviceInfo, Model, Pixel", lines[0])
        // The stack trace stays on the entry's line
        assertTrue(lines[1], lines[1].startsWith("1970-01-01T00:00:01.500Z, ERROR, ARSession, failed, java.lang.IllegalStateException: boom. \tat "))
        assertEquals("1970-01-01T00:00:02Z, INFO, View, third", lines[2])

        sink.close()
        sink.write(LogEntry(LogLevel.INFO, "View", "dropped"))
        assertEquals(3, File(dir, "capture_logs.csv").readLines().size)
    }
}
