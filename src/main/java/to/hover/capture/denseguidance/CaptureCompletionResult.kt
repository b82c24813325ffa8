/*
 * Carries the completion flags and minimap built by GuidanceMessageNative.toGuidanceMessage.
 */
package to.hover.capture.denseguidance

data class CaptureCompletionResult(val isComplete: Boolean,
                                   val isSubmittable: Boolean,
                                   val minimap: Minimap)
