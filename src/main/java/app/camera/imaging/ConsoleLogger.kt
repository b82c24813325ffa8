/*
 * Thin logcat front end: each call forwards tag and message to the matching android.util.Log
 * level. Only error takes an optional throwable, which is logged with the message.
 */
package app.camera.imaging

import android.util.Log

/**
 * Console side of logging: writes to logcat through android.util.Log, one method per level.
 */
object ConsoleLogger {
    fun verbose(tag: String, message: String) {
        Log.v(tag, message)
    }

    fun debug(tag: String, message: String) {
        Log.d(tag, message)
    }

    fun info(tag: String, message: String) {
        Log.i(tag, message)
    }

    fun warn(tag: String, message: String) {
        Log.w(tag, message)
    }

    fun error(tag: String, message: String, throwable: Throwable? = null) {
        Log.e(tag, message, throwable)
    }
}
