/*
 * Lists where a frame stands as decoded from native ordinals; fromOrdinal maps unknown values to
 * INSIDE_BUFFER.
 */
package to.hover.capture.denseguidance

enum class FrameDbState {
    INSIDE_BUFFER,
    COMMITTED_TO_FINAL_LIST;

    companion object {
        fun fromOrdinal(ordinal: Int) : FrameDbState = values().find{ it.ordinal == ordinal } ?: INSIDE_BUFFER
    }
}
