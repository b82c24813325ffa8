/*
 * Tests how GuidanceMessageNative's flat arrays turn into a GuidanceMessage.
 */
package to.hover.capture.denseguidance

import org.junit.Assert.assertEquals
import org.junit.Test

class GuidanceMessageNativeTest {

    @Test
    fun flatArraysBecomeStatesCaptureStateAndMinimap() {
        // (frame, state) pairs: 5 repeated keeps its first place and last state; ordinal 9 is unknown.
        val native = GuidanceMessageNative(longArrayOf(5, 1, 6, 1, 5, 0, 7, 9), 3, true, false,
            longArrayOf(5, 6), floatArrayOf(10f, 20f))
        val message = native.toGuidanceMessage()
        // Ordinal 1 is COMMITTED_TO_FINAL_LIST and ordinal 0 is INSIDE_BUFFER, which the unknown
        // ordinal 9 also gets; toList checks the order as well.
        assertEquals(listOf(5L to FrameDbState.INSIDE_BUFFER, 6L to FrameDbState.COMMITTED_TO_FINAL_LIST,
            7L to FrameDbState.INSIDE_BUFFER), message.frameDbStates.toList())
        assertEquals(CaptureState.CAPTURED, message.captureState)
        // The minimap pairs the id and float arrays by index: 5 with 10, and 6 with 20.
        assertEquals(CaptureCompletionResult(true, false, Minimap(listOf(MinimapImageInfo(5, 10f), MinimapImageInfo(6, 20f)))),
            message.completionResult)
        val unknown = GuidanceMessageNative(LongArray(0), 4, false, false, LongArray(0), FloatArray(0)).toGuidanceMessage()
        assertEquals(CaptureState.WAITING, unknown.captureState)
    }
}
