package to.hover.capture.camera.output

/**
 * Callback that provides information on the success or failure of an image capture attempt.
 */
public interface ImageCaptureCallback {
  public fun onCaptureSucceeded(result: ImageCaptureResult)

  /**
   * A failure carries either a message or a wrapped cause.
   */
  public fun onCaptureFailed(error: ImageCaptureError)
}
