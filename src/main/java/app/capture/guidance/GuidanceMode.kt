/*
 * Three guidance levels: DISABLED, then LITE, then FULL.
 */
package app.capture.guidance

enum class GuidanceMode {
    DISABLED,
    LITE,
    FULL
}
