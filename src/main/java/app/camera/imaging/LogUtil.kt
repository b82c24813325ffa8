/*
 * Sends a log entry to the console call that matches its level, then passes it to the sink if one
 * is given. Only ERROR passes the throwable to the console. log builds the entry, stamped with the
 * current time, before dispatching it.
 */
package app.camera.imaging

object LogUtil {
    internal fun dispatch(sink: LogSink?, log: LogEntry) {
        log.run {
            when (level) {
                LogLevel.VERBOSE -> ConsoleLogger.verbose(tag, message)
                LogLevel.INFO -> ConsoleLogger.info(tag, message)
                LogLevel.DEBUG -> ConsoleLogger.debug(tag, message)
                LogLevel.WARN -> ConsoleLogger.warn(tag, message)
                LogLevel.ERROR -> ConsoleLogger.error(tag, message, throwable)
            }
        }
        sink?.write(log)
    }

    internal fun log(
        sink: LogSink?,
        level: LogLevel,
        tag: String,
        message: String,
        throwable: Throwable? = null
    ) {
        dispatch(sink, LogEntry(level, tag, message, throwable))
    }
}
