/*
 * Keeps the latest device location and azimuth for callers that poll through
 * LocationAzimuthProvider. The constructor attaches it to the lifecycle. On resume it requests
 * fused location updates, when permitted, and registers an AzimuthSensor; on pause it undoes both.
 * Location results and the sensor callback write into volatile fields that getLocation and
 * getAzimuth read.
 */
package to.hover.capture.camera.sensor

import android.content.Context
import android.location.Location
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.OnLifecycleEvent
import app.camera.imaging.hasLocationPermission
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationCallback
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationResult
import com.google.android.gms.location.LocationServices

/** Provides the last known location and compass azimuth; listens only while the lifecycle is resumed. */
public class LocationListenerImpl
constructor(private val context: Context, lifecycleOwner: LifecycleOwner) :
  LocationAzimuthProvider, LifecycleObserver {

  // Stays Int.MIN_VALUE until the sensor delivers its first azimuth, and it is not reset on pause.
  // It is written on the sensor thread, hence volatile.
  @Volatile private var azimuth: Int = Int.MIN_VALUE
  @Volatile private var lastLocation: Location? = null

  // Only location permission is checked, at each resume and pause, so a grant given while the
  // screen is open counts from the next resume. When it is false, updates are not requested.
  private val locationPermitted: Boolean get() = hasLocationPermission(context)
  private val azimuthSensor: AzimuthSensor = AzimuthSensor(context) { setAzimuth(it) }
  private var locationClient: FusedLocationProviderClient? = null
  private var resumed: Boolean = false

  private val locationCallback =
    object : LocationCallback() {
      override fun onLocationResult(locationResult: LocationResult?) {
        // Results that arrive after a pause are dropped, and only the first location in a batch is
        // kept.
        if (resumed && locationResult != null) {
          val location = locationResult.locations.firstOrNull() ?: return
          setLastLocation(location)
        }
      }
    }

  init {
    lifecycleOwner.lifecycle.addObserver(this)
  }

  override fun getAzimuth(): Int {
    return azimuth
  }

  override fun getLocation(): Location? {
    return lastLocation
  }

  public fun setAzimuth(value: Int) {
    azimuth = value
  }

  public fun setLastLocation(value: Location?) {
    lastLocation = value
  }

  private fun requestUpdates() {
    if (!resumed) return

    val client = LocationServices.getFusedLocationProviderClient(context)
    // The cached last location, which may be null, seeds the value at once. It is also ignored if
    // it arrives after a pause.
    client.lastLocation
      .addOnSuccessListener { location -> if (resumed) setLastLocation(location) }
    client.requestLocationUpdates(LocationRequest.create(), locationCallback, null)
    locationClient = client
  }

  private fun removeUpdates() {
    locationClient?.removeLocationUpdates(locationCallback)
    locationClient = null
  }

  @Suppress("unused")
  @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
  public fun start() {
    // Must be set before requestUpdates, which returns early when not resumed.
    resumed = true
    if (locationPermitted) requestUpdates()
    azimuthSensor.register()
  }

  @Suppress("unused")
  @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
  public fun stop() {
    resumed = false
    if (locationPermitted) removeUpdates()
    azimuthSensor.unregister()
  }
}
