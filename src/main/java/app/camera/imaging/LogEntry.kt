/*
 * One log record, timestamped at creation in epoch milliseconds by default.
 */
package app.camera.imaging

class LogEntry internal constructor(
    val level: LogLevel,
    val tag: String,
    val message: String,
    val throwable: Throwable? = null,
    val timestamp: Long = System.currentTimeMillis()
)
