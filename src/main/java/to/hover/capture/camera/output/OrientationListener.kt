/*
 * Single-method callback that receives an integer azimuth and a floating-point pitch.
 */
package to.hover.capture.camera.output

public fun interface OrientationListener {
  public fun onOrientationChanged(azimuth: Int, pitch: Double)
}
