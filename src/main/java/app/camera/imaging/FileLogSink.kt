/*
 * Writes log entries as lines of a text file, doing the file work on a background executor. write
 * hands each entry to the executor, and writeLogSafely then takes the object lock and drops the
 * entry once close has run. Otherwise writeOrQueue appends the entry to the file, or holds it in
 * memory until setOutput has given a non-blank path and file name. When the file becomes
 * available, the held entries are written first, in the order they were queued. Each entry is one
 * comma-separated line.
 */
package app.camera.imaging

import app.concurrent.NamedThreadFactory
import java.io.BufferedWriter
import java.io.File
import java.io.FileOutputStream
import java.io.PrintWriter
import java.io.StringWriter
import java.time.Instant
import java.time.format.DateTimeFormatter
import java.util.concurrent.Executor
import java.util.concurrent.Executors

class FileLogSink(
    private val executor: Executor = Executors.newSingleThreadExecutor(
        NamedThreadFactory("CaptureSDKLogger")
    )
) : LogSink {
    private var closed = false
    private var path: String? = null
    private var fileName: String? = null
    // Entries kept until an output file is available.
    private var pendingEntries = mutableListOf<LogEntry>()

    private fun createLogFile(): File? {
        val path = path
        val fileName = fileName
        // Returns null while either value is null or blank, which makes writeOrQueue queue the
        // entry.
        if (path.isNullOrBlank() || fileName.isNullOrBlank()) return null
        return try {
            val folder = File(path)
            if (!folder.exists()) folder.mkdirs()
            File(path, fileName).also {
                if (!it.exists()) it.createNewFile()
            }
        } catch (e: Exception) {
            // A failed folder or file creation is treated like a missing output.
            null
        }
    }

    private fun BufferedWriter.writeEntry(log: LogEntry) {
        val timestamp = DateTimeFormatter.ISO_INSTANT.format(Instant.ofEpochMilli(log.timestamp))
        val row = log.run {
            // With a throwable, newlines in the stack trace become ". " so that the entry stays on
            // one line.
            throwable?.run {
                val stackTrace = StringWriter().also {
                    PrintWriter(it).use { printWriter ->
                        printStackTrace(printWriter)
                    }
                }.toString().replace("\n", ". ")
                "$timestamp, ${level}, $tag, ${log.message}, $stackTrace"
            } ?: "$timestamp, ${level}, $tag, $message"
        }
        append(row)
        appendLine()
    }

    private fun writeOrQueue(log: LogEntry) {
        val file = createLogFile() ?: run {
            pendingEntries += log
            return
        }
        // The file is opened in append mode on each call, so earlier contents are kept.
        FileOutputStream(file, true).writer().buffered().use { writer ->
            if (pendingEntries.isNotEmpty()) {
                pendingEntries.forEach { writer.writeEntry(it) }
                // The queue is cleared only after its entries were written.
                pendingEntries.clear()
            }
            writer.writeEntry(log)
        }
    }

    private fun writeLogSafely(log: LogEntry) {
        synchronized(this) {
            // Entries that run after close are dropped, even ones submitted before it.
            if (closed) return
            writeOrQueue(log)
        }
    }

    override fun setOutput(path: String, fileName: String) {
        synchronized(this) {
            this.path = path
            this.fileName = fileName
        }
    }

    override fun write(log: LogEntry) {
        // Returns at once, without waiting for the file write.
        executor.execute { writeLogSafely(log) }
    }

    override fun close() {
        synchronized(this) {
            closed = true
        }
    }
}
