/*
 * Defines the available flash modes.
 */
package app.capture.camera

enum class FlashMode {
    AUTO,
    ON,
    OFF;

    companion object {
        /**
         * Matches ignoring case, so "on" gives ON; unmatched text gives AUTO.
         */
        fun parse(value: String): FlashMode =
            FlashMode.values().firstOrNull { it.name.equals(value, ignoreCase = true) } ?: AUTO
    }
}
