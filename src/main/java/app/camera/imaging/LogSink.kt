/*
 * setOutput names the folder and file, write takes entries, and close stops output.
 */
package app.camera.imaging

interface LogSink {
    fun setOutput(path: String, fileName: String)
    fun write(log: LogEntry)
    fun close()
}
