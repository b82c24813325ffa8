package to.hover.capture.camera.output

import java.io.File

/** A captured image file together with its preview and thumbnail files. */
public class CapturedImageFiles(
  public val imageFile: File,
  public val previewFile: File,
  public val thumbnailFile: File,
)
