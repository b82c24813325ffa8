package to.hover.capture.camera.output

import app.capture.guidance.CaptureCompletion

/**
 * The output of a successful capture attempt.
 *
 * @param imagePath Path to the captured image
 * @param previewPath Path to the preview version of the image
 * @param thumbnailPath Path to the thumbnail version of the image
 * @param captureCompletion Completion data for the capture, if any
 */
public data class ImageCaptureResult(
  val uuid: String,
  val imagePath: String,
  val previewPath: String,
  val thumbnailPath: String,
  val captureCompletion: CaptureCompletion? = null,
)
