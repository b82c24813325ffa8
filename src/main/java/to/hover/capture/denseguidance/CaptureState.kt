/*
 * Lists capture states decoded from native ordinals; fromOrdinal maps any unknown ordinal to
 * WAITING.
 */
package to.hover.capture.denseguidance

enum class CaptureState {
    WAITING,
    START,
    IDLE,
    CAPTURED;

    companion object {
        fun fromOrdinal(ordinal: Int) : CaptureState = values().find{ it.ordinal == ordinal } ?: WAITING
    }
}
