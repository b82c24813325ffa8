/*
 * Camera intrinsics as plain arrays: focal length, principal point and image dimensions.
 */
package to.hover.capture.camera.ar

class CameraIntrinsicsInfo(val focalLength: FloatArray,
                                    val principalPoint: FloatArray,
                                    val imageDimensions: IntArray)
