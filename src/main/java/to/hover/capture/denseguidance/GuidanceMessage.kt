/*
 * Bundles per-frame states, the capture state and the completion result built from native output.
 */
package to.hover.capture.denseguidance

data class GuidanceMessage(val frameDbStates: Map<Long, FrameDbState>,
                           val captureState: CaptureState,
                           val completionResult: CaptureCompletionResult)
