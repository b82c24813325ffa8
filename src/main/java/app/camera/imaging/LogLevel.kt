/*
 * Log severities, each sent to its own console call by LogUtil.
 */
package app.camera.imaging

enum class LogLevel {
    VERBOSE,
    DEBUG,
    INFO,
    WARN,
    ERROR
}
