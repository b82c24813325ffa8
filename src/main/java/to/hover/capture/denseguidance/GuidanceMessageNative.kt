/*
 * Mirrors the flat result of native guidance and converts it into a GuidanceMessage, decoding
 * state ordinals into enums, frame-state pairs into an ordered map and parallel id and angle
 * arrays into minimap entries.
 */
package to.hover.capture.denseguidance

class GuidanceMessageNative(val frameDbStates: LongArray,
                            val captureState: Int,
                            val isComplete: Boolean,
                            val isSubmittable: Boolean,
                            val minimapInfoFrameIds: LongArray,
                            val minimapInfoAngles: FloatArray) {
    fun toGuidanceMessage(): GuidanceMessage {
        // LinkedHashMap keeps frames in native order; a repeated frame id keeps its first position
        // but takes the last state.
        val frameStates = LinkedHashMap<Long, FrameDbState>()
        // frameDbStates holds (frameId, state ordinal) pairs.
        for (i in frameDbStates.indices step 2) {
            val frameId: Long = frameDbStates[i + 0]
            // For example the pair 42, 1 maps frame 42 to COMMITTED_TO_FINAL_LIST.
            val state = FrameDbState.fromOrdinal(frameDbStates[i + 1].toInt())
            frameStates[frameId] = state
        }
        val captureState = CaptureState.fromOrdinal(captureState)
        // Walks the id array's indices, so the angle array must be at least as long; index k pairs
        // id k with angle k.
        val minimapInfo = minimapInfoFrameIds.indices.map {
            MinimapImageInfo(minimapInfoFrameIds[it], minimapInfoAngles[it])
        }
        val minimap = Minimap(minimapInfo)
        val completionResult = CaptureCompletionResult(isComplete, isSubmittable, minimap)
        return GuidanceMessage(frameStates, captureState, completionResult)
    }

}
