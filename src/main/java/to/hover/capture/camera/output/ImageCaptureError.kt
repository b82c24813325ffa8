package to.hover.capture.camera.output

/**
 * Exception thrown by the image capture subsystem when a failure happens.
 *
 */
public class ImageCaptureError : Exception {
  public constructor(message: String) : super(message)

  /**
   * The message of this error is the cause's toString().
   */
  public constructor(throwable: Throwable) : super(throwable)
}
