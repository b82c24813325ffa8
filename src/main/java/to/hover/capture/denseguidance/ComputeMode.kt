package to.hover.capture.denseguidance

/**
 * Determines how much work is done on-device.
 */
enum class ComputeMode {
    /* Disable on-device ML. */
    DISABLED,

    /**
     * Sent to native code by ordinal, so the order DISABLED, LITE, FULL must stay.
     */
    LITE,

    /* Full pipeline. */
    FULL
}
