package to.hover.capture.camera.output

import java.io.File

/**
 * A listener for receiving file status information.
 *
 */
public fun interface FileCaptureListener {
  /**
   * Receives the file written by a capture.
   */
  public fun onFileCaptured(file: File)
}
