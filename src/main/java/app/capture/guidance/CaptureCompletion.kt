/*
 * Capture state: complete and submittable flags, with info for each image.
 */
package app.capture.guidance

data class CaptureCompletion internal constructor(
    val isComplete: Boolean,
    val isSubmittable: Boolean,
    val imageInfo: List<ImageInfo>
)
