package to.hover.capture.camera.sensor

import android.location.Location

/**
 * Source of the last known location and compass azimuth.
 */
public interface LocationAzimuthProvider {
  public fun getAzimuth(): Int
  /**
   * Returns null while no location is known.
   */
  public fun getLocation(): Location?
}
